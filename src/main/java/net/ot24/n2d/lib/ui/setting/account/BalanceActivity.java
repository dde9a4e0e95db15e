/*
 * Shows the signed-in user's balance, shopping-coin value and bound phone number, and refreshes
 * them from the network. onCreate binds the views, starts a UserGetTask, fills the views at once
 * from the user record in the local database, and then attaches the click handlers. Each
 * successful or cancelled task fills the views again from that same record, so the screen reads
 * only the database. A RESULT_OK result from a launched activity starts a second refresh that
 * builds the task with false and keeps the screen open when logged out. Static helpers check for a
 * su binary, caching the answer for the process, and match installed package names against a
 * configured list.
 */
package net.ot24.n2d.lib.ui.setting.account;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.et.logic.entity.SmsPayData;
import net.ot24.et.logic.task.UserGetTask;
import net.ot24.et.ui.base.BaseActivity;
import net.ot24.et.utils.D;
import net.ot24.et.utils.Exceptions;
import net.ot24.et.utils.Runtimes;
import net.ot24.et.utils.Strings;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.recharge.ChargeEntryActivity;

/**
 * 账户余额页
 * 
 */

public class BalanceActivity extends BaseActivity {
	// 提示用户是否安全的标志
	static String sendSms = "safe";
	static String SAFE = "safe";
	static String UNSAFE = "unsafe";
	static int kSystemRootStateUnknow = -1;
	static int kSystemRootStateDisable = 0;
	static int kSystemRootStateEnable = 1;
	/**
	 * Cached root-check result. It starts at -1 (unknown), and isRootSystem stores 0 or 1 after
	 * its first full check so that later calls skip the file scan.
	 */
	static int systemRootState = kSystemRootStateUnknow;
	/**
	 * Shared by every getInstalledApps call, which appends to it without clearing it.
	 */
	static ArrayList<PInfo> res = new ArrayList<PInfo>();

	String Action;
	String Condition;

	protected ImageView imgerror;// 错误时显示的图片
	protected RelativeLayout layouterror;// 错误时显示的背景
	protected ProgressBar web_base_pro;// 转圈的加载
	protected boolean isFirst = true;// 是否第一次进来
	protected boolean iserror = true;// 是否有错误
	protected boolean isLoad = false;// 是否默认加载
	UserGetTask balanceTask = null;
	N2D_User user = null;
	/**
	 * Appended after each amount; it is empty here, so amounts show with no suffix.
	 */
	String unit = "";

	String iUsing = "1";
	String mBalance = "";
	// 基准值
	float BASE_VALUE = 1;

	// 提示安全标志
	String mSafe = "";

	// UI
	TextView mCapitalValue;

	TextView myPackage;
	TextView myBindNum;
	Button mStore;
	
	Button balance_charge_btn; // 充值
	LinearLayout mBackLy;
	Button mBackBtn;
	TextView title;
	LinearLayout mRefreshLyt;
	Button mRefreshBtn;
	LinearLayout mScroeLyt; //购物币布局

	List<SmsPayData> mSmsPayData;
	float mCondition;
	float mValue;

	public void initUi() {
		mCapitalValue = findViewById(R.id.balance_total_amount_item);

		myPackage = findViewById(R.id.balance_mypackage_item);
		myBindNum = findViewById(R.id.balance_myBindNUm_item);
		mStore = findViewById(R.id.package_store);
		mBackLy = findViewById(R.id.view_title_back_lyt);
		mBackBtn = findViewById(R.id.view_title_back);
		title = findViewById(R.id.view_title);
		mRefreshLyt = findViewById(R.id.view_title_right_lyt);
		mRefreshBtn = findViewById(R.id.view_title_right);
		balance_charge_btn = findViewById(R.id.balance_charge_btn);
		// 访问网络失败提示UI
		imgerror = findViewById(R.id.webview_errror_image);
		layouterror = findViewById(R.id.webview_error_relative);
		
		mScroeLyt = findViewById(R.id.balance_score_layout);
		// The shopping-coin row is shown only when the config string is exactly "true"; any other
		// value hides it.
		if(Strings.equals("true", getString(R.string.config_gouwubi_exchange))) {
			mScroeLyt.setVisibility(View.VISIBLE);
		} else {
			mScroeLyt.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		// Order matters: initUi must bind the views before getBalance sets the title and before
		// populateBalance writes the amounts.
		initUi();
		getBalance();
		// Runs while the task is still in flight, so the screen first shows the values already
		// stored and then updates when the task succeeds.
		populateBalance();
		infoItemListener();
		initView();
	}

	void initView() {
		// 返回
		backHandle();
		// 刷新余额
		refreshHandle();
	}

	private void backHandle() {
		// 监听返回页面
		mBackLy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void getBalance() {
		title.setText(getString(R.string.balance_title));
		startBalanceTask();
	}

	private void refreshHandle() {
		mRefreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实时刷新
				startBalanceTask();
			}
		});
		
		mRefreshLyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startBalanceTask();
				
			}
		});
		balance_charge_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chargeIntent = new Intent(BalanceActivity.this,
						ChargeEntryActivity.class);
				startActivity(chargeIntent);
			}
		});
	}

	void populateBalance() {
		user = N2D_User.getFromDB();

		String baseValue = user.getBalance();

		// 余额
		if (baseValue.length() != 0) {
			// The total is set only for a non-empty balance; otherwise the layout's own text
			// stays. For example, a balance of "12.5" shows the amount label followed by 12.5.
			mCapitalValue.setText(getString(R.string.setting_check_basis_amount)
					+ baseValue + unit);
		}
		// 购物币
		TextView scoreValues = findViewById(R.id.balance_scroe_item);
		String mGouWuBi = LogicSetting.getGouWuBi();

		// Unlike the total, this line is written even when the balance is empty, and then shows
		// just the label.
		myPackage.setText(getString(R.string.setting_myPackage) + baseValue
				+ unit);
		// 账户绑定手机号
		myBindNum.setText("注册用户：" + user.getPhone());
		// The shopping-coin text is left unchanged when the stored value is empty.
		if (mGouWuBi.length() != 0) {
			scoreValues.setText(getString(R.string.balance_score) + mGouWuBi);
		}

	}

	void infoItemListener() {
		giftItemInit();
		mBindNumItemInit();
	}

	// 我的号码
	private void mBindNumItemInit() {

	}

	private void startBalanceTask() {
		// A logged-out user is sent to login and this screen closes, since there is no account to
		// query.
		if (N2D_User.isNoLogin(this)) {
			N2D_User.login(this);
			finish();
		} else {
			System.out.println("查询余额 -->> startBalanceTask() ");
			balanceTask = (UserGetTask) new UserGetTask(this, true)
					.execute(new UserGetTask.NetListener() {

						@Override
						public void onError(String code, String title,
								String msg) {
							// Errors are only printed, so the views keep their current values.
							System.out.println("code = " + code + ", msg = "
									+ msg);
						}

						@Override
						public void onCancelled() {
							D.t(mContext, getString(R.string.balance_cancel));
							populateBalance();
						}

						@Override
						public void onSuccess() {
							D.i("onSuccess() ---> balanceTask ");
							populateBalance();
							"true".equals(mContext
									.getString(R.string.config_purchaseCharge));
						}

					});
		}
	}

	private void smsChargeTipHandle() {
	}

	private static String getMiuiPhone() {
		String Product = Build.PRODUCT;
		String DEVICE = Build.DEVICE;
		String ID = Build.ID;
		String MANUFACTURER = Build.MANUFACTURER;
		if (Strings.equals("MIUI", ID)) {
			return UNSAFE;
		} else if (Strings.equals("Xiaomi", MANUFACTURER)) {
			return UNSAFE;
		} else if (Strings.equals("mione_plus", Product)) {
			return UNSAFE;
		} else if (Strings.equals("mione_plus", DEVICE)) {
			return UNSAFE;
		} else {
			return SAFE;

		}

	}

	private static String getPhoneSafe() {
		// 查询当前安装的程序
		getInstalledApps(false);
		// 安全的
		if (Strings.equals(SAFE, sendSms)) {
			return SAFE;
		}
		// 不安全
		else if (Strings.equals(UNSAFE, sendSms)) {
			return UNSAFE;
		} else {
			return SAFE;

		}

	}

	/** 判断手机是否 Root **/
	public static boolean isRootSystem() {
		// Returns the cached state when it is known. Otherwise it looks for a file named su in
		// each of five directories; finding /system/xbin/su, for example, stores 1 and returns
		// true. If none exists, or the scan throws, 0 is stored, so a su binary added later goes
		// unnoticed in this process.
		if (systemRootState == kSystemRootStateEnable) {
			return true;
		} else if (systemRootState == kSystemRootStateDisable) {
			return false;
		} else {
			String paths[] = { "/system/bin/", "/system/xbin/",
					"/system/sbin/", "/sbin/", "/vendor/bin/" };

			try {
				for (int i = 0; i < paths.length; i++) {
					File su = new File(paths[i] + "su");
					if (su != null && su.exists()) {
						systemRootState = kSystemRootStateEnable;
						return true;
					}
				}
			} catch (Exception e) {
				Exceptions.ignore(e);
			}
		}

		systemRootState = kSystemRootStateDisable;
		return false;
	}

	static class PInfo {
		private String appname = "";
		private String pname = "";

	}

	private static ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {

		List<PackageInfo> packs = Runtimes.getContext().getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Packages with a null versionName are skipped unless getSysPackages is true.
			if (!getSysPackages && (p.versionName == null)) {
				continue;
			}
			PInfo newInfo = new PInfo();
			newInfo.appname = p.applicationInfo.loadLabel(
					Runtimes.getContext().getPackageManager()).toString();
			newInfo.pname = p.packageName;
			res.add(newInfo);
			// 不安全的包名列表
			String[] smsChecks = LogicSetting.getSmsPaySafeChec().split(";");
			for (int j = 0; j < smsChecks.length; j++) {
				if (Strings.equals(newInfo.pname, smsChecks[j])) {
					sendSms = UNSAFE;
					break;
				}
			}

		}

		return res;
	}

	void giftItemInit() {
		LinearLayout layout1 = findViewById(R.id.balance_mypackage_layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; only a RESULT_OK result triggers a refresh.
		if (resultCode == RESULT_OK) {
			// 更新余额
			bgExecuteUpdate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void bgExecuteUpdate() {
		// 如果用户没有登录
		if (N2D_User.isNoLogin(this)) {
			// Unlike startBalanceTask, this opens login without closing the screen.
			N2D_User.login(this);
			// 如果已经登录
		} else {
			System.out.println("查询余额 -->> startBalanceTask() ");
			// Built with false where startBalanceTask passes true; both success and cancel
			// repopulate the views from the database.
			balanceTask = (UserGetTask) new UserGetTask(this, false)
					.execute(new UserGetTask.NetListener() {

						@Override
						public void onError(String code, String title,
								String msg) {
							System.out.println("code = " + code + ", msg = "
									+ msg);
						}

						@Override
						public void onCancelled() {
							D.t(mContext, getString(R.string.balance_cancel));
							populateBalance();
						}

						@Override
						public void onSuccess() {
							D.i("onSuccess() ---> balanceTask ");
							populateBalance();
						}

					});

		}

	}

}
