/*
 * Holds an engineer option row's title, its key and value edit boxes, a switch and an icon, plus
 * the listeners last attached to them. The constructor sets none of these. The adapter assigns the
 * views when it creates the holder and stores each listener so that the next bind can detach it.
 */
package settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import recycler.BaseViewHolder;

/**
 * 工程模式選項的視圖持有者，管理鍵名與數值的即時編輯
 */
public final class OptionEngineerHolder extends BaseViewHolder{
    /** 數值編輯框 */
    public EditText valueEdit;

    /** 數值變更監聽器 */
    public OptionTextWatcher valueWatcher;
    
    /** 鍵名顯示標籤 */
    public TextView title;

    /** 圖片顯示圖標 */
    public ImageView icon;

    /** 布林值開關 */
    public Switch toggle;

    /** 布林值勾選監聽器 */
    public OptionCheckListener checkListener;
    
    /** 鍵名編輯框 */
    public EditText keyEdit;

    /** 鍵名變更監聽器 */
    public OptionTextWatcher keyWatcher; // 也需要存储以便对应 keyEdit 的移除


    /**
     * 初始化持有者視圖
     * @param itemView 要管理的顯示排版
     */
    public OptionEngineerHolder(@NonNull View itemView) {
        super(itemView);
        
    }
}
