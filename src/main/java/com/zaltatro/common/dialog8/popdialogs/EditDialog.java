/*
 * Input dialog whose body holds up to three labeled text fields, plus an extra layout that
 * subclasses can fill. The constructor looks up every view in initViews and, if asked, hands the
 * extra layout to onExtraLayoutReady. It then starts in single-field mode with an empty hint.
 * fillFields switches to three visible fields. show tints the field backgrounds and reports the
 * dialog to DataCollector. dismiss first hides the soft keyboard, either for the first field or,
 * after setKeepFocus(true), for the focused view.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 输入框式对话框，可设置单框或三框输入
 */
public class EditDialog extends BaseDialog2 
{
	public EditDialog(Context c){
		this(c, true);
		
	}
	public EditDialog(Context c, boolean hasExtraLayout)
	{
		super(c);
		this.context = c;
		// initViews reads bodyView, which only makeBodyView assigns, so the body must already have
		// been made when this runs.
		initViews();

		if(hasExtraLayout){
			// This call runs inside the constructor, so a subclass override runs before that
			// subclass's own field initializers.
			onExtraLayoutReady(extraLayout);
		}
		showSingleInput("");
	}
	
	public RelativeLayout getExtraLayout(){
		return extraLayout;
	}
	
	/**
	 * A null description hides its label, and a null hint leaves the field's current hint. Every
	 * container and field is made visible first, so calling this after showSingleInput brings back
	 * the second and third fields.
	 */
	public void fillFields(String descript1, String hint1, String descript2, String hint2, 
						   String descript3, String hint3){
		mode = modeTriple;
		container1.setVisibility(View.VISIBLE);
		container2.setVisibility(View.VISIBLE);
		container3.setVisibility(View.VISIBLE);
		this.descript1.setVisibility(View.VISIBLE);
		editText1.setVisibility(View.VISIBLE);
		this.descript2.setVisibility(View.VISIBLE);
		editText2.setVisibility(View.VISIBLE);
		this.descript3.setVisibility(View.VISIBLE);
		editText3.setVisibility(View.VISIBLE);
		if(descript1!=null){
			this.descript1.setText(descript1);
		} else {
			this.descript1.setVisibility(View.GONE);
		}
		if(descript2!=null){
			this.descript2.setText(descript2);
		} else{
			this.descript2.setVisibility(View.GONE);
		}
		if(descript3!=null){
			this.descript3.setText(descript3);
		} else{
			this.descript3.setVisibility(View.GONE);
		}
		if(hint1!=null){
			editText1.setHint(hint1);
		}
		if(hint2!=null){
			editText2.setHint(hint2);
		}
		if(hint3!=null){
			editText3.setHint(hint3);
		}
	}
	
	/**
	 * The base show runs first and the recoloring after it. With headlineTextColor false, only the
	 * first two containers and the first field get the skin colors; the third container keeps the
	 * color it got in initViews.
	 */
	public void showTinted(){
		super.show();
		if (!headlineTextColor) {
			int primaryColor = getContext().getResources().getColor(R.color.skin_msg_box);
			GradientDrawable drawable1 = (GradientDrawable) container1.getBackground();
			GradientDrawable drawable2 = (GradientDrawable) container2.getBackground();
			drawable1.setColor(primaryColor);
			drawable2.setColor(primaryColor);
			editText1.setTextColor(getContext().getResources().getColor(R.color.skin_primary_text));
			editText1.setHintTextColor(getContext().getResources().getColor(R.color.skin_primary_disable_text));
		}
		
	}
	
	/**
	 * Hides the second and third containers and the first label. The hint is set even when it is
	 * an empty string.
	 */
	public void showSingleInput(String hint){
		mode = modeSingle;
		container2.setVisibility(View.GONE);
		container3.setVisibility(View.GONE);
		container1.setVisibility(View.VISIBLE);
		descript1.setVisibility(View.GONE);
		editText1.setHint(hint);
	}
	
	protected EditText editText1;
	protected EditText editText2;
	protected EditText editText3; 
	protected TextView descript1;
	protected TextView descript2;
	protected TextView descript3;
	
	public EditText getEditText1(){
		return editText1;
	}
	
	public EditText getEditText2(){
		return editText2;
	}
	
	public EditText getEditText3(){
		return editText3;
	}
	Context context;
	View container1, container2,container3;
	RelativeLayout extraLayout;
	View bodyView;
	
	@Override
	protected View makeBodyView() {
		LayoutInflater inf = LayoutInflater.from(getContext());
		bodyView = inf.inflate(R.layout.common_pop_dialog_body, null);
		return bodyView;
	}
	
	public void onExtraLayoutReady(RelativeLayout extraLayout){
		
	}
	private void initViews() {
		container1 = bodyView.findViewById(R.id.common_eiditext_contianer1);
		container2 = bodyView.findViewById(R.id.common_eiditext_contianer2);
		container3 = bodyView.findViewById(R.id.common_eiditext_contianer3);
		editText1 = (EditText) bodyView.findViewById(R.id.common_pop_dialog_body_edittext);
		editText2 = (EditText) bodyView.findViewById(R.id.common_pop_dialog_body_edittext2);
		editText3 = (EditText) bodyView.findViewById(R.id.common_pop_dialog_body_edittext3);
		descript1 = (TextView) bodyView.findViewById(R.id.common_eiditext_text_descript1);
		descript2 = (TextView) bodyView.findViewById(R.id.common_eiditext_text_descript2);
		descript3 = (TextView) bodyView.findViewById(R.id.common_eiditext_text_descript3);	
		extraLayout = (RelativeLayout) bodyView.findViewById(R.id.common_eiditext_extra_layout);
		// All three container backgrounds get the message-box skin color. Each background must be
		// a GradientDrawable, or its cast throws.
		int color = SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX);
		GradientDrawable drawable1 = (GradientDrawable) container1.getBackground();
		GradientDrawable drawable2 = (GradientDrawable) container2.getBackground();
		GradientDrawable drawable3 = (GradientDrawable) container3.getBackground();
		drawable1.setColor(color);
		drawable2.setColor(color);
		drawable3.setColor(color);
	}
	
	/**
	 * Holds modeSingle or modeTriple, written by showSingleInput and fillFields.
	 */
	int mode;
	public final int modeSingle = 1;
	public final int modeDouble = 2;
	public final int modeTriple = 3;

	/**
	 * 为true时，dismiss时隐藏当前焦点视图的软键盘，否则隐藏第一个输入框的软键盘
	 * @param keepFocus
	 */
    public void setKeepFocus(boolean keepFocus)
	{
		this.keepFocus = keepFocus;
	}

	@Override
	protected void onPositiveBtnClick()
	{
		super.onPositiveBtnClick();
	}

	public void hideKeyboard(View v){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * false by default, so dismiss hides the keyboard for editText1.
	 */
	private boolean keepFocus = false;
    
	@Override
	public void dismiss() {
		// With keepFocus false, the keyboard is hidden for editText1. Otherwise it is hidden for
		// the focused view, and skipped if no view has focus. Either way this happens before
		// super.dismiss.
		if(!keepFocus)
			DisplayUtils.hideSoftInput(context, editText1);
		else
		{
		    View v =getCurrentFocus();
		    // 可能没有获得焦点的视图
		    if(v!=null)
		        DisplayUtils.hideSoftInput(context, v);
		}
		super.dismiss();
	}
	
	@Override
	public void show() {
		showTinted();
		// showTinted has already run. Anything that collect throws is caught, so a collection
		// failure neither stops nor undoes the show.
		try{
			DataCollector.getInstance().collect(this);
		}catch(Throwable e){}
	}

}
