/*
 * Shares a ShareModel to one of four targets. The caller sets the app ids and the model, then
 * calls buildDialog, which inflates the four buttons, makes this object their click listener and
 * shows the sheet. onClick maps the tapped button to a SocialShare target, picks the matching app
 * id, hands the model's fields to SocialShare.shareWebpage and closes the sheet. buildDialog must
 * have run before any click, because onClick uses the dialog it creates.
 */
package com.sellavo.library.widget.dialog.shared;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sellavo.library.R;
import com.sellavo.library.widget.dialog.DialogUtil;

import share.SocialShare;

/**
 * The share sheet: QQ, QZone, WeChat and WeChat moments at the bottom of the screen; a choice
 * shares the model there and closes the sheet.
 */
public class ShareDialog implements View.OnClickListener {

    private final Activity activity;
    private String qqAppId;
    private String wechatAppId;
    private ShareModel shareModel;
    private Dialog dialog;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The app's ids at QQ and at WeChat. */
    public void setShareId(String qqAppId, String wechatAppId) {
        this.qqAppId = qqAppId;
        this.wechatAppId = wechatAppId;
    }

    public void setShareModel(ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    public void buildDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_wechatcoment).setOnClickListener(this);
        // The dialog is built through DialogUtil at the bottom location and shown at once; it is
        // kept so onClick can dismiss it.
        dialog = DialogUtil.buildSettingDialog(activity, "分享到", view, true, DialogUtil.LocationType.BOTTOM, 0, true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        SocialShare.Target target;
        if (id == R.id.share_qq) {
            target = SocialShare.Target.QQ;
        } else if (id == R.id.share_qzone) {
            target = SocialShare.Target.QZONE;
        } else if (id == R.id.share_wechat) {
            target = SocialShare.Target.WECHAT;
        } else {
            target = SocialShare.Target.WECHAT_MOMENTS;
        }
        // Both QQ targets use the QQ id; both WeChat targets use the WeChat id.
        String appId = target == SocialShare.Target.QQ || target == SocialShare.Target.QZONE ? qqAppId : wechatAppId;
        SocialShare.shareWebpage(activity, target, appId, shareModel.getTitle(), shareModel.getSummary(),
                shareModel.getImageUrl(), shareModel.getTargetUrl());
        // The sheet closes right after the share call returns.
        dialog.dismiss();
    }
}
