/*
 * Shows the guarantee-application intro screen with two controls: a back control that closes the
 * screen and a text that opens `CraftsmanApplySubmitActivity`. One listener serves both and
 * chooses its action by view ID.
 */
package cn.gj580.luban.activity.userspace;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.gj580.luban.activity.userspace.secondary.CraftsmanApplySubmitActivity;
import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

public class CraftsmanApplyForGuarantee extends BaseActivity{
	
	private TextView guarantee_return;
	private TextView guaranteeApply_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guarantee_applyfor);
		findID();
		initView();
	}

	private void findID(){
		guarantee_return = (TextView)findViewById(R.id.guarantee_return);
		guaranteeApply_txt = (TextView)findViewById(R.id.guaranteeApply_txt);
	}
	
	private void initView() {

    	// The back control uses the typeface from `NormalTools.getIconTypeface`, so the way its
    	// text is drawn depends on that typeface.
    	Typeface tf = NormalTools.getIconTypeface(this);
    	guarantee_return.setTypeface(tf);
    	
    	View.OnClickListener guaranteeClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.guarantee_return:
					finish();
					break;
				case R.id.guaranteeApply_txt:
					// The submit screen is started on top of this one, so leaving it returns here.
					startActivity(new Intent(CraftsmanApplyForGuarantee.this, CraftsmanApplySubmitActivity.class));
					break;
				}
			}
		};
    	
    	guarantee_return.setOnClickListener(guaranteeClick);
    	guaranteeApply_txt.setOnClickListener(guaranteeClick);
    }
}
