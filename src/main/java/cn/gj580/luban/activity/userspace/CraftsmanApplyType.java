/*
 * Lets the user choose how to apply: as a single craftsman, as a construction team or as a
 * corporation. Each button opens its own form activity, and a back control closes the screen. One
 * listener is shared by all four controls and picks the action by view ID, so a new button needs
 * both a case in that switch and its own `setOnClickListener` call.
 */
package cn.gj580.luban.activity.userspace;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.gj580.luban.activity.userspace.secondary.ApplyConstructionTeamActivity;
import cn.gj580.luban.activity.userspace.secondary.ApplyCorporation;
import cn.gj580.luban.activity.userspace.secondary.ApplyCraftsman;
import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

public class CraftsmanApplyType extends BaseActivity {
	private TextView craftsmanType_return;
	private ImageButton type_craftsman_btn;
	private ImageButton type_constructionTeam_btn;
	private ImageButton type_corporation_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_craftsman_type);
		findID();
		initView();
	}

	private void findID() {
		type_craftsman_btn = (ImageButton)findViewById(R.id.type_craftsman_btn);
		type_constructionTeam_btn = (ImageButton)findViewById(R.id.type_constructionTeam_btn);
		type_corporation_btn = (ImageButton)findViewById(R.id.type_corporation_btn);
		craftsmanType_return = (TextView)findViewById(R.id.craftsmanType_return);
	}
	
	private void initView() {
		// The back control is drawn with the typeface from `NormalTools.getIconTypeface`, as the
		// other user-space screens do.
		Typeface tf = NormalTools.getIconTypeface(this);
		craftsmanType_return.setTypeface(tf);
      	View.OnClickListener cListener = new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				switch(clicked.getId()){
				case R.id.craftsmanType_return:
					finish();
					break;
				case R.id.type_craftsman_btn:
					// Each form is started with plain `startActivity`, so no result comes back and
					// this screen stays beneath it on the back stack.
					startActivity(new Intent(CraftsmanApplyType.this, ApplyCraftsman.class));
					break;
				case R.id.type_constructionTeam_btn:
					startActivity(new Intent(CraftsmanApplyType.this, ApplyConstructionTeamActivity.class));
					break;
				case R.id.type_corporation_btn:
					startActivity(new Intent(CraftsmanApplyType.this, ApplyCorporation.class));
					break;
				}
			}
			
		};
				
		type_craftsman_btn.setOnClickListener(cListener);
		type_constructionTeam_btn.setOnClickListener(cListener);
		type_corporation_btn.setOnClickListener(cListener);
		craftsmanType_return.setOnClickListener(cListener);
	}
	
}
