package app.connection;

import com.caltelio.common.model.MsgContentBean;

/**
 * 监听器
 */
public interface MessageListener {
    // 监听数据
    void onMessage(MsgContentBean msg);
}
