// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one social network (QQ, Wechat, WechatMoments). No
// social app is installed here: isClientValid() is false and share() tells the listener at once that sharing
// failed (action ACTION_SHARE).
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public boolean isClientValid() {
		return false;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE,
					new IllegalStateException("no " + name + " client on this device: nothing was shared"));
		}
	}

	/** What a share would carry; with no social app to take it, nothing is kept. */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImagePath(String imagePath) {
		}

		public void setImageData(Bitmap imageData) {
		}
	}
}
