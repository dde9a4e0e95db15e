package net.ot24.n2d.lib.ui.publicinterface;

/** What the main screen offers the screens of its tabs. */
public interface MainActivityPublicInterface {
	enum TabName {
		DIAL, CONTACT, SETTING, RECHARGE
	}

	/** State of the dial pad. */
	enum DialType {
		SHOW, HIDE, OTHER
	}

	void changeDialIcon(DialType type);

	void setCurrentTabByTag(TabName tabName);

	void showDialContactBtns();

	void hideDialContactBtns();
}
