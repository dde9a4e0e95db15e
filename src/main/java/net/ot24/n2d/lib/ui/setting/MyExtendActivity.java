/*
 * Shows the signed-in phone number and a set of tappable rows, each of which opens a fixed web
 * address in WebShowActivity, and handles the back key so the process exits. onCreate drops the
 * title bar, sets the layout and calls initUi, which binds the views, resolves the account text
 * and attaches one anonymous listener per row. Back presses go from onKeyDown to exitByPackName
 * and then to exitByToast. exitByToast keeps backKeytime across presses so that a second press
 * within TOASTLONG milliseconds ends the process.
 */
package net.ot24.n2d.lib.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.ot24.et.logic.db.LogicSetting;
import net.ot24.et.logic.entity.N2D_User;
import net.ot24.et.ui.base.BaseActivity;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.found.banner.BannerView;
import net.ot24.n2d.lib.ui.found.score.WebShowActivity;
import net.ot24.n2d.lib.ui.util.UrlParameter;

public class MyExtendActivity extends BaseActivity implements View.OnClickListener, BannerView.onItem {
    TextView mAccount;
    LinearLayout mAccountLy;
    LinearLayout mKeChengLy;
    LinearLayout mYiKatongLy;
    LinearLayout mChaChengjiLy;
    LinearLayout mChaKuaiDiLy;
    LinearLayout mJiFenLy;
    LinearLayout mShiPinLy;
    LinearLayout mShangHuLy;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always show the toast, because the current clock is far above TOASTLONG.
     */
    long backKeytime = 0;
    /**
     * Window in milliseconds in which a second back press exits instead of showing the toast
     * again.
     */
    final long TOASTLONG = 2500;

    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * inflated activity_my_extend layout.
     */
    public void initUi() {
        mAccountLy = findViewById(R.id.myextend_account_ly);
        mAccount = findViewById(R.id.myextend_account_num);
        mKeChengLy = findViewById(R.id.myextend_kecheng_ly);
        mYiKatongLy = findViewById(R.id.myextend_yikatong_ly);
        mChaChengjiLy = findViewById(R.id.myextend_chengji_ly);
        mChaKuaiDiLy = findViewById(R.id.myextend_chakuaidi_ly);
        mJiFenLy = findViewById(R.id.myextend_jifen_ly);
        mShiPinLy = findViewById(R.id.myextend_shipin_ly);
        mShangHuLy = findViewById(R.id.myextend_shanghu_ly);

        // Account text is chosen in order. If the uid from LogicSetting is longer than 2
        // characters, the phone comes from the stored N2D_User. If that phone is null or empty,
        // the login number is used instead.
        String account = "";
        int phoneSize = LogicSetting.getUid().length();
        if (phoneSize > 2) {
            N2D_User user = N2D_User.getFromDB();
            account = user.getPhone();
        }
        if (account == null || account.equals("")) {
            account = LogicSetting.getLoginNum();
        }
        // The number is shown only when it has more than two characters. For example, "12" or a
        // null value falls through to the empty-number label.
        if (account != null && account.length() > 2) {
            mAccount.setText(getString(R.string.setting_phone_number)
                    + account);
        } else {
            mAccount.setText(getString(R.string.setting_phone_number_empty));
        }
        // Every row listener follows the same pattern. It builds a fixed address, passes it
        // through UrlParameter.base64Encode, puts the result under WEB_URL with a display title
        // under WEB_TITLE, and starts WebShowActivity. Keep these two extra names identical across
        // rows when adding one.
        mAccountLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=yong";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "个人中心");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Same as the row above; only the action parameter in the address and the title differ.
        mKeChengLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=kecheng";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "课程");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mYiKatongLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=katong";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "一卡通");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mChaChengjiLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=chengji";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "查成绩");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mChaKuaiDiLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=kuaidi";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "查快递");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mJiFenLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=jifen";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "积分兑换");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mShiPinLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=shiping";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "视频中心");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The last row follows the same pattern, with its own action parameter and title.
        mShangHuLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url0 = "http://app.service.example/?m=App&a=shanghu";
                String url = UrlParameter.base64Encode(url0);
                Intent intent = new Intent(MyExtendActivity.this, WebShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WEB_URL", url);
                bundle.putString("WEB_TITLE", "商户管理");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * initUi gives each row its own anonymous listener, so none of the rows calls this method.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * BannerView.onItem callbacks are left empty, so taps and long presses on banner items do
     * nothing here.
     */
    @Override
    public void onOnClickItem(int position) {

    }

    @Override
    public void onLongClickItem(int position) {

    }

    /* (non-Javadoc)
    * @see android.app.Activity#onPause()
    */
    @Override
    protected void onPause() {
        // The lifecycle overrides only pass through to BaseActivity and add no behaviour of their
        // own.
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_extend);

        // Called last so the views it looks up already exist.
        initUi();
    }
        
    /**
     * Starts the given activity class with request code 1, so any result comes back tagged with
     * that code.
     */
    void startIntent(Context fromCtx, Class<?> toCtx) {
        Intent intent = new Intent(fromCtx, toCtx);
        startActivityForResult(intent, 1);
    }

    void setBackgroundResource(View v, int id) {
        v.setBackgroundResource(id);
    }

    /**
     * Only a back press with repeat count 0 is taken over and reported as consumed by returning
     * true. Held-key repeats and all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flg = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null
                && event.getRepeatCount() == 0) {
            // The toast path runs only when the package-name exit did not already end the process.
            if (!exitByPackName("net.ot24.et.international")) {
                exitByToast();
            }
            flg = true;
        } else {
            flg = super.onKeyDown(keyCode, event);
        }
        return flg;
    }

    private boolean exitByPackName(String packName) {
        boolean flg = false;

        // When the running application's package name equals the argument, the activity finishes
        // and the whole process is killed. It returns true so the caller skips the toast.
        if (getApplication().getPackageName().equals(packName)) {
            finish();
            // 杀掉自己进程
            android.os.Process.killProcess(android.os.Process.myPid());
            flg = true;
        }
        return flg;
    }

    private void exitByToast() {
        // Double-press trace. Press at 10000 ms with backKeytime 0 gives a difference above 2500,
        // so the toast shows and backKeytime becomes 10000. A press at 11500 gives 1500, which is
        // not above 2500, so the app exits. A press at 13000 would instead give 3000 and show the
        // toast again.
        long currentTime = System.currentTimeMillis();
        if (currentTime - backKeytime > TOASTLONG) {
            // While the activity is already finishing, no toast is shown and the timestamp is not
            // updated.
            if (!isFinishing()) {
                Toast.makeText(this, R.string.common_exit_tip,
                        Toast.LENGTH_SHORT).show();
                // The clock is read again here instead of reusing currentTime, so the window
                // starts after the toast call.
                backKeytime = System.currentTimeMillis();
            }
        } else {
            // 再退按下，退出第一级程序
            finish();
            // Killing its own pid after finish ends the whole process, not only this screen, so
            // other activities in the process go with it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
