package settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.caltelio.common.model.ConfigBean;
import com.caltelio.sonar.view.ui.MapManagerActivity;
import com.caltelio.sonar.view.ui.SettingDetailActivity;
import com.caltelio.sonar.view.ui.SettingMultiTerminalActivity;

import java.util.ArrayList;

import app.map.view.TipPopup;
import app.sonar.binding.MultiTypeHolder;
import app.sonar.ui.UnitUtils;
import config.ConfigCache;
/* Dead-role import (case 6 below).
import handler.HandlerHolder;
*/
import G2.MenuHelper;
/* Dead-role import (case 7 below).
import task.CancelableTask;
*/

/**
 * The target type depends on mode: MultiOptionHolder for 0, OptionsAdapter 1, MapManagerActivity
 * 2, SettingDetailActivity 3, SettingMultiTerminalActivity 4, k 5, HandlerHolder 6, CancelableTask
 * 7, and Toolbar for any other value.
 */
public final class ActionClickListener implements View.OnClickListener {
    /** 集中管理的分派模式代碼 */
    public final int mode;

    /** 事件要攜帶的目標實體物件 */
    public final Object target;

    /**
     * 初始化事件模型
     */
    public ActionClickListener(Object cont, int mode) {
        this.mode    = mode;
        this.target  = cont;
    }

    @Override
    public void onClick(View v) {
        TipPopup tipPopup;
        switch (mode) {
            default:
                // 收合 Toolbar 目前展開的動作視圖
                Toolbar tb = ((Toolbar) target);
                tb.collapseActionView();
                /* As written against Toolbar's private expanded-menu presenter, which the served
                   appcompat does not expose; collapseActionView() above is its public form.
                if (tb.Q != null && tb.Q.menuItem != null) {
                    tb.Q.menuItem.collapseActionView();
                }
                */
                break;

            case 0:
                // 切換提示快顯視窗，顯示於項目左側並限制在螢幕範圍內
                MultiOptionHolder optionHolder = (MultiOptionHolder) target;
                tipPopup = (TipPopup) optionHolder.popup;
                View anchor = optionHolder.itemView;
                Context context = tipPopup.context;
                if (tipPopup.isShowing()) {
                    tipPopup.dismiss();
                } else {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    int anchorX = location[0];
                    int anchorY = location[1];
                    View contentView = tipPopup.getContentView();
                    // Measuring with 0 and 0 (unspecified) gives the content's natural size before
                    // the popup is shown.
                    contentView.measure(0, 0);
                    int measuredWidth = contentView.getMeasuredWidth();
                    int measuredHeight = contentView.getMeasuredHeight();
                    // The popup sits left of the anchor and is centred on it vertically. An anchor
                    // at x 400, y 600, 100 tall, with a 300 by 160 popup gives x 100, y 570.
                    int popupX = anchorX - measuredWidth;
                    int popupY = anchorY - (measuredHeight - anchor.getHeight()) / 2;
                    // Only the left edge and the bottom edge are clamped to the screen.
                    if (popupX < 0) {
                        popupX = 0;
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
                    int heightPixels = metrics.heightPixels;
                    if (popupY + measuredHeight > heightPixels) {
                        popupY = heightPixels - measuredHeight;
                    }
                    View root;
                    if (context instanceof Activity) {
                        root = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
                    } else {
                        // Without an Activity context there is no root to show against, so the
                        // popup stays hidden.
                        root = null;
                    }
                    if (root != null) {
                        tipPopup.showAtLocation(root, 0, popupX, popupY);
                    }
                }
                break;

            case 1:
                
                ConfigCache configCache = ConfigCache.getInstance();

                OptionsAdapter optionsAdapter = (OptionsAdapter) target;

                ConfigBean baseConfig = (ConfigBean) optionsAdapter.config;
                
                // 依目前型號取得重設用的設定
                ConfigBean resetConfig = configCache.getConfig(baseConfig.getType());
    
                // When there is no cached config for the type, nothing is reset.
                if(resetConfig != null) {
                    // Boat velocity is reset to 2.00 in the global config, alongside applying the
                    // cached config.
                    MultiTypeHolder.getInstance().getGlobalConfig().setBoatVelocity(2.00d);
                    UnitUtils.applyConfig(resetConfig);
                    
                    // 以重建的選項列表取代目前的項目
                    ArrayList newOptions = MenuHelper.buildInstallOptions(baseConfig);
                    ((ArrayList) optionsAdapter.items).clear();
                    ((ArrayList) optionsAdapter.items).addAll(newOptions);
                    optionsAdapter.refresh(); // 更新 RecyclerView
                }
                break;

            case 2:
                // 開啟地圖資料下載頁面
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.sonar-vendor.example/resources/data/"));
                ((MapManagerActivity) target).startActivity(intent);
                break;

            case 3:
                SettingDetailActivity settingDetailActivity = (SettingDetailActivity) this.target;
                settingDetailActivity.finish();
                return;

            case 4:
                SettingMultiTerminalActivity settingMultiTerminalActivity = (SettingMultiTerminalActivity) this.target;
                settingMultiTerminalActivity.finish();
                return;

            /* Dead roles, kept as written: case 5 needs MaterialCalendar's package-private selector, case
               6 appcompat's AlertController handler, case 7 a CancelableTask nothing defines; none is
               constructed in the app.
            case 5:
                com.google.android.material.datepicker.k calendar = (com.google.android.material.datepicker.k) this.target;
                com.google.android.material.datepicker.j selector = calendar.j_2;
                com.google.android.material.datepicker.j yearSelector = com.google.android.material.datepicker.j.YEAR;
                // Toggles between the YEAR and DAY selectors. Any other selector is left
                // unchanged.
                if (selector == yearSelector) {
                    calendar.n(com.google.android.material.datepicker.j.DAY);
                    return;
                } else {
                    if (selector == com.google.android.material.datepicker.j.DAY) {
                        calendar.n(yearSelector);
                        return;
                    }
                    return;
                }

            case 6:
                HandlerHolder holder = (HandlerHolder) this.target;
                // Sends message 1, carrying the holder's value as its object, to the holder's
                // handler.
                Message msg = holder.handler.obtainMessage(1, holder.value);
                msg.sendToTarget();
                return;

            case 7:
                CancelableTask task = (CancelableTask) this.target;
                task.cancel();
                break;
            */

        }
    }
}
