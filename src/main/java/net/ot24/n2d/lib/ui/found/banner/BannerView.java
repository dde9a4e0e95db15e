package net.ot24.n2d.lib.ui.found.banner;

/** Banners of the found screens. */
public class BannerView {
	/** Told of clicks on a banner item. */
	public interface onItem {
		void onOnClickItem(int position);

		void onLongClickItem(int position);
	}
}
