package base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caltelio.common.model.MsgContentBean;

import java.util.List;

import app.connection.AdapterHandler;
import app.connection.MessageListener;

/**
 * Base of the routed content panes (arguments KEY, KEY2, KEY_ISSPLIT, KEY_ISSECONDARY). While it
 * exists, a pane is in the AdapterHandler list and gets the master's messages; the panes name
 * their handler onContentMessage, onMessageContent or onContentChanged, one forwarding to the next.
 */
public class AioBaseFragment extends Fragment implements MessageListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((List<MessageListener>) AdapterHandler.getInstance().target).add(this);
    }

    @Override
    public void onDestroy() {
        ((List<MessageListener>) AdapterHandler.getInstance().target).remove(this);
        super.onDestroy();
    }

    @Override
    public void onMessage(MsgContentBean msg) {
        onContentMessage(msg);
    }

    public void onContentMessage(MsgContentBean msg) {
        onMessageContent(msg);
    }

    public void onMessageContent(MsgContentBean msg) {
        onContentChanged(msg);
    }

    public void onContentChanged(MsgContentBean msg) {
    }
}
