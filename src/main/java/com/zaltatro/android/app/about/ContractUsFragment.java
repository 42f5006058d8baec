/*
 * Shows a contact screen with a title bar, a site address, three email addresses and a telephone
 * number, each read from shared string resources into its own text view. onCreate sets the layout,
 * then the title bar, then the views, and the views step gives all five one click listener. That
 * listener tracks the click, picks the string resource by the clicked view's id, copies it to the
 * system clipboard and shows a toast.
 */
package com.zaltatro.android.app.about;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.ToastUtils;

public class ContractUsFragment extends KGSwipeBackActivity {
	/**
	 * Set in initViews and read again by the click listener, so no click may be handled before
	 * initViews has run.
	 */
	private Resources resources;
	private TextView urlView;
	private TextView telephoneView;
	private TextView email1View;
	private TextView email2View;
	private TextView email3View;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kv);
		setupTitleBar();
		initViews();
	}
	
	/**
	 * 初始化界面view 
	 */
	private void initViews(){
		resources = getResources();
		
		urlView = (TextView) findViewById(R.id.ae);
		urlView.setText(resources.getString(com.zaltatro.common.R.string.about_url));
		
		email1View = (TextView) findViewById(R.id.p);
		email1View.setText(resources.getString(com.zaltatro.common.R.string.about_email1));
		
		email2View = (TextView) findViewById(R.id.s);
		email2View.setText(resources.getString(com.zaltatro.common.R.string.about_email2));
		
		email3View = (TextView) findViewById(R.id.v);
		email3View.setText(resources.getString(com.zaltatro.common.R.string.about_email3));
		
		telephoneView = (TextView) findViewById(R.id.a5);
		telephoneView.setText(resources.getString(com.zaltatro.common.R.string.about_telephone));
		
		// All five views share one listener that tells them apart by id, so a new contact line
		// needs both a listener here and its own branch in copyToClipboard.
		urlView.setOnClickListener(copyClickListener);
		email1View.setOnClickListener(copyClickListener);
		email2View.setOnClickListener(copyClickListener);
		telephoneView.setOnClickListener(copyClickListener);
		email3View.setOnClickListener(copyClickListener);
	}
	
	private View.OnClickListener copyClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Tracking is wrapped so that any failure in it, even an Error, is swallowed and never
            // stops the copy below.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            copyToClipboard(v);
        }
		@TargetApi(11)
		public void copyToClipboard(View v){
			int id = v.getId();
			
			ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			
			// Each branch copies the same resource the view with that id displays; an id matching
			// no branch copies nothing and shows no toast.
			if(id == R.id.p){
				clipboardManager.setText(resources.getString(com.zaltatro.common.R.string.about_email1));
				ToastUtils.showToast(getContext(), "已复制到粘贴板");
			}else if(id == R.id.s){
				clipboardManager.setText(resources.getString(com.zaltatro.common.R.string.about_email2));
				ToastUtils.showToast(getContext(), "已复制到粘贴板");
			}else if(id == R.id.ae){
				clipboardManager.setText(resources.getString(com.zaltatro.common.R.string.about_url));
				ToastUtils.showToast(getContext(), "已复制到粘贴板");
			}else if(id == R.id.a5){
				clipboardManager.setText(resources.getString(com.zaltatro.common.R.string.about_telephone));
				ToastUtils.showToast(getContext(), "已复制到粘贴板");
			}else if(id == R.id.v){
				clipboardManager.setText(resources.getString(com.zaltatro.common.R.string.about_email3));
				ToastUtils.showToast(getContext(), "已复制到粘贴板");
			}
		}
	};

	/**
	 * The back button is hidden and the title is a fixed literal meaning "contact us" rather than
	 * a string resource.
	 */
	private void setupTitleBar() {
		enableTitleDelegate();
		getTitleDelegate().setBackButtonVisible(false);
		initDelegates();
		getTitleDelegate().setTitle((CharSequence) "联系我们");
	}
}
