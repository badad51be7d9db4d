/*
 * Asks for a refund on the order passed as the "model" extra. Five reason rows in listLayout are
 * shown, with one checked at a time, and the last one reveals a free-text box. ask posts the
 * order's out_trade_no with the chosen reason. When a reply or error arrives, finishThis closes
 * the screen with RESULT_OK, carrying "refund" true only for an OK code, together with the order
 * model. The view fields are filled by RefundAskActivity$$ViewInjector through ButterKnife.inject.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.OrderinfoModel;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundAskActivity extends ParentActivity {

	/**
	 * These fields are package-private so the injector in the same package can assign them.
	 */
	TextView commitBtn;

	LinearLayout listLayout;

	EditText messageEdit;
	private OrderinfoModel orderinfoModel;

	/**
	 * titles and messages are parallel arrays: checkedItem picks the shown label from one and the
	 * reason sent from the other.
	 */
	private String[] titles={"1.不想问了","2.等待回复时间长","3.医生态度不好","4.解答不够满意","5.其他"};
	private String[] messages={"不想问了","等待回复时间长","医生态度不好","解答不够满意","其他"};

	/**
	 * listLayout must have exactly as many rows as titles, because onCreate fills one slot per row
	 * and setClick touches every slot.
	 */
	private ImageView[] images=new ImageView[titles.length];
	/**
	 * Starts at 0, so the first reason is preselected.
	 */
	private int checkedItem=0;

	private void initTopbar(){
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.popActivity(RefundAskActivity.this);
			}
		});
		((TextView)findViewById(R.id.title)).setText("申请退款");
		// Hides the top bar's own submit button; submission goes through the commit view bound by
		// the injector.
		findViewById(R.id.commitBtn).setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderinfoModel= (OrderinfoModel) getIntent().getSerializableExtra("model");
		setContentView(R.layout.activity_refund_apply);
		// Must run after setContentView so the views exist, and before listLayout is read below.
		ButterKnife.inject(this);
		initTopbar();
		int count=listLayout.getChildCount();
		for(int i=0;i<count;i++){
			View view=listLayout.getChildAt(i);
			// Each row gets its own listener that captures its index.
			view.setOnClickListener(itemClick(i));
			TextView title= (TextView)view.findViewById(R.id.item_pay_title);
			title.setText(titles[i]);
			ImageView imageview= (ImageView) view.findViewById(R.id.item_pay_check);
			images[i]=imageview;
		}
		setClick();
	}
	private View.OnClickListener itemClick(final int i){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedItem=i;
				setClick();
			}
		};
	}

	private void setClick(){
		// Clears every mark and then checks one; for example, checkedItem 4 also shows
		// messageEdit.
		for(ImageView view:images){view.setImageResource(R.mipmap.icon_gou_normal);}
		images[checkedItem].setImageResource(R.mipmap.icon_gou_selected);
		if (checkedItem==titles.length-1){
			messageEdit.setVisibility(View.VISIBLE);
		}else {			messageEdit.setVisibility(View.INVISIBLE);
		}
	}

	void ask(){
		String message;
		// For the last reason the typed text is sent, and blank or whitespace-only input stops
		// with a toast and no request.
		if (checkedItem==titles.length-1) {
			message=messageEdit.getEditableText().toString();
			if(message.trim().length()==0) {
				ToolsUtil.makeToast(this,"请输入退款原因");
				return;}
		}else {message=messages[checkedItem];}
		RequestInfo requestInfo=new RequestInfo();
		requestInfo.url = "http://api.example:3000/iface/token/pay/weixin/deleteOrder";
		requestInfo.headers.put("token", mainApplication.getUserInfoModel().getToken());
		// The order is identified to the server by its out_trade_no, sent as "code".
		requestInfo.params.put("code",orderinfoModel.getOut_trade_no());
		requestInfo.params.put("des",message);
		httpTools.post(requestInfo, new HttpCallback() {
			@Override
			public void onStart() {
				spotsDialog.show();
			}
			@Override
			public void onLoading(long count, long current) {
			}


			@Override
			public void onResult(String string) {
				LogUtil.error("onresult:" + string);
				try {
					JSONObject jsonObject=new JSONObject(string);
					// A reply with no "code" key throws JSONException and is handled as a failure
					// below.
					if (BaseSimpleConstants.isOK(jsonObject.getString("code"))){
						ToolsUtil.makeToast(RefundAskActivity.this, "申请成功,我们将会尽快为您处理!");
						finishThis(true);
					}else {
						finishThis(false);
						ToolsUtil.makeToast(RefundAskActivity.this,"申请失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finishThis(false);
					ToolsUtil.makeToast(RefundAskActivity.this,"申请失败");
				}
			}

			@Override
			public void onFinish() {
				spotsDialog.dismiss();
			}

			@Override
			public void onError(Exception ex) {
				finishThis(false);
				ToolsUtil.makeToast(RefundAskActivity.this,"申请失败");
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/**
	 * The result is always RESULT_OK, so the caller tells success from failure by the "refund"
	 * flag.
	 */
	private void finishThis(final boolean refund){
		Intent intent=new Intent();
		intent.putExtra("refund", refund);
		intent.putExtra("model",orderinfoModel);
		setResult(RESULT_OK, intent);
		finish();
	}

}
