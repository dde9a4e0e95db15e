/*
 * Shows the device call log in an expandable list and reloads it when the call log has changed
 * while the screen was away. A content observer only marks the data as changed, and onResume does
 * the reload through the adapter. The title bar gets a fixed caption, hides its right area and
 * finishes the screen from either back control. onDestroy removes the observer registered in
 * onCreate.
 */
package net.ot24.n2d.lib.ui.call;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ot24.et.ui.base.BaseActivity;
import net.ot24.n2d.lib.R;
import net.ot24.n2d.lib.ui.adapter.CallLogsAdapter;

public class CallLogsActivity extends BaseActivity {

    private ExpandableListView mCallLogList;

    private CallLogsAdapter mCallLogAdapter;

    private TextView mCallLogEmpty;
    
    /**
     * Set from the observer's callback and cleared in onResume, so any number of changes leads to
     * a single reload the next time the screen resumes.
     */
    private boolean callLogChanged = false;
    
    private ContentObserver mCallLogObserver;
    
    
    LinearLayout mBackLy, mRightLy;
    Button mBackBtn;
    TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs);
        
        mBackLy = this.findViewById(R.id.view_title_back_lyt);
        mRightLy = this.findViewById(R.id.view_title_right_lyt);
        mBackBtn = this.findViewById(R.id.view_title_back);
        title = this.findViewById(R.id.view_title);


        mCallLogEmpty = findViewById(R.id.call_logs_empty);
        mCallLogList = findViewById(R.id.call_logs_list);
        // The list shows this text view by itself whenever the adapter reports no items.
        mCallLogList.setEmptyView(mCallLogEmpty);

        
        mCallLogAdapter = new CallLogsAdapter(this);
        mCallLogList.setAdapter(mCallLogAdapter);
        
        // Registered once per instance; the null check inside makes further calls do nothing.
        registerCallLogObserver();
        
        backHandle();

    }
    private void backHandle() {
    	title.setText("通话记录");
    	mRightLy.setVisibility(View.GONE);

    	mBackLy.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			CallLogsActivity.this.finish();
    		}
    	});
    	mBackBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			CallLogsActivity.this.finish();
    		}
    	});
    	
    }
    public void registerCallLogObserver() {
        if (mCallLogObserver == null) {
            // The Handler is created on the thread running onCreate, so onChange is delivered
            // there.
            mCallLogObserver = new ContentObserver(new Handler()) {
                public void onChange(boolean selfChange) {
                    callLogChanged = true;
                }
            };
            // Passing true also reports changes to individual rows under the call-log URI, not
            // only the URI itself.
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                    true, mCallLogObserver);
        }
    }
    public void showCallLogEmptyText() {
        // Does nothing if called before onCreate has built the adapter.
        if (mCallLogAdapter != null) {
            if (mCallLogAdapter.isCallLogEmpty()) {
                mCallLogEmpty.setVisibility(View.VISIBLE);
            } else {
                mCallLogEmpty.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (callLogChanged ) {
            if(mCallLogAdapter != null) {
                mCallLogAdapter.getCallLogs(false, true);
            }
            callLogChanged = false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed so that destroy finishes normally.
            getContentResolver().unregisterContentObserver(mCallLogObserver);
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        }
    }

}
