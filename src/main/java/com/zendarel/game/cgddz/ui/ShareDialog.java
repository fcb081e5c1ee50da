/*
 * Dialog whose layout supplies a title view, a content view, an image view and two buttons. The
 * layout-taking constructor wires the buttons to share through OnekeyShare to WeChat friends or
 * WeChat Moments. The setters store the share fields, and those for title, content and image path
 * also update the views at once, so they may be called before or after show. A click builds the
 * share from the stored fields, notifies the optional OnShareClick with the platform name and
 * dismisses the dialog.
 */
package com.zendarel.game.cgddz.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.sharesdk.onekeyshare.OnekeyShare;
import com.zendarel.game.cgddz.R;

/**
 * Shows a share's title, content and image, with a button for each configured platform. A button
 * shares to its platform, tells OnShareClick and closes the dialog.
 */
public class ShareDialog extends Dialog {

    public interface OnShareClick {
        void onShare(String sharePlatform);
    }

    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String imagePath;

    private OnShareClick onShareClick;

    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivImage;

    public ShareDialog(Activity activity) {
        this(activity, R.layout.dialog_share_screen_shot);
    }

    public ShareDialog(Context context, String title, String content, String url, String imageUrl, String imagePath) {
        this(context, R.layout.dialog_share_screen_shot);
        setTitle(title);
        setContent(content);
        setUrl(url);
        setImageUrl(imageUrl);
        setImagePath(imagePath);
    }

    /**
     * Every constructor ends here, so any layout passed in must contain share_title,
     * share_content, share_image, share_wechat and share_wechat_moments; with one missing,
     * findViewById returns null and the constructor fails.
     */
    public ShareDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        tvTitle = (TextView) findViewById(R.id.share_title);
        tvContent = (TextView) findViewById(R.id.share_content);
        ivImage = (ImageView) findViewById(R.id.share_image);
        // The image starts hidden until setImagePath gets a non-empty path.
        ivImage.setVisibility(View.GONE);
        bindShareButton(R.id.share_wechat, Wechat.NAME);
        bindShareButton(R.id.share_wechat_moments, WechatMoments.NAME);
    }

    private void bindShareButton(int buttonId, final String platform) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(platform);
            }
        });
    }

    private void share(String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(platform);
        oks.setTitle(title);
        oks.setText(content);
        oks.setUrl(url);
        oks.setImageUrl(imageUrl);
        oks.setImagePath(imagePath);
        oks.show(getContext());
        if (onShareClick != null) {
            onShareClick.onShare(platform);
        }
        // Dismissal comes after the listener call, so the listener still runs while the dialog is
        // showing.
        dismiss();
    }

    public void setOnShareClick(OnShareClick onShareClick) {
        this.onShareClick = onShareClick;
    }

    public void setTitle(String title) {
        this.title = title;
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        this.content = content;
        tvContent.setText(content);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Shows the image file at imagePath; without a path the image is hidden.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (TextUtils.isEmpty(imagePath)) {
            ivImage.setVisibility(View.GONE);
        } else {
            // decodeFile returns null for a file it cannot decode; the view then shows no bitmap
            // but is still made visible.
            ivImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            ivImage.setVisibility(View.VISIBLE);
        }
    }

    public void setExt(String ext) {
    }
}
