/*
 * Lets the user write a titled topic for the disease named by the "code" extra, attach images and
 * post it. Each image picked through the photo dialog is shown at once as a thumbnail in imgLayout
 * and uploaded in the background. When an upload succeeds, its returned key is stored in urls
 * under a timestamp tag, and the thumbnail's delete button uses the same tag to find that entry.
 * publish joins the stored keys with commas and posts them with the title, content and code. On an
 * OK reply it hands a DiseaseFriendPostingModel of the new post back to the caller with RESULT_OK.
 * The urls list is shared by upload callbacks, delete clicks and publish, so only uploads that
 * finished and were not removed get sent.
 */
package cn.drateria.edao.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.app.MainApplication;
import cn.drateria.edao.user.app.ParentActivity;
import cn.drateria.edao.user.entity.DiseaseFriendPostingModel;
import cn.drateria.edao.user.entity.ImageModel;
import cn.drateria.edao.user.https.UpdataEntity;
import cn.drateria.edao.user.https.UploadCallback;
import cn.drateria.edao.user.utils.DateTimeUtil;
import cn.drateria.edao.user.view.UpProgressImageView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.RequestInfo;
import com.sellavo.library.constants.BaseSimpleConstants;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.ToolsUtil;
import com.sellavo.library.widget.ZoomPopupWindow;
import com.sellavo.library.widget.dialog.TakePhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * 发布疾病话题
 */
public class PublishThemeActivity extends ParentActivity implements
		View.OnClickListener,TakePhotoDialog.TakePhotoCallback {
	private String TAG="PublishThemeActivity";
	private TakePhotoDialog takePhotoDialog;//拍照,调用相机
	private ImageView addImg;
	private EditText edit;
	private EditText titleEdit;
	private LinearLayout imgLayout;
	private String code; //疾病的code
	private String token;
	private StringBuffer stringBuffer=new StringBuffer();
	/**
	 * Holds one entry per finished upload, tagged with its thumbnail's tempTag; publish reads it
	 * and the result model receives the same list.
	 */
	private ArrayList<ImageModel> urls = new ArrayList<ImageModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_theme);
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		screenManager.pushActivity(this);
		
		Intent intent=getIntent();
		code =intent.getStringExtra("code");
		
		// Without a token the login screen is opened with relogin set, but this activity still
		// builds its views and stays beneath it.
		token=mainApplication.getUserInfoModel().getToken();
		if(token==null){
			Intent intent2=new Intent(this,LoginActivity.class);
			intent2.putExtra("relogin",true);
			startActivity(intent2);
		}
		initView();
	}
    
	
	private void initView() {
		findViewById(R.id.return_btn).setOnClickListener(this);
		//标题
		((TextView)findViewById(R.id.title)).setText("发布主题");
		TextView commit=(TextView) findViewById(R.id.commitBtn);
		commit.setText("提交");
		commit.setOnClickListener(this);
		titleEdit=(EditText) findViewById(R.id.titleEdit);
		edit=(EditText) findViewById(R.id.edit);
		imgLayout=(LinearLayout) findViewById(R.id.img_layout);
		addImg=(ImageView) findViewById(R.id.add_img);
		addImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			screenManager.popActivity(this);
		   break;
		case  R.id.add_img:
			addPhoto();
			break;
		case R.id.commitBtn:
			publish();
			break;
		}
	}
	
	private void addPhoto(){
		// The dialog is created once and reused, so onActivityResult can forward camera or gallery
		// results to the same instance whose callback is this activity.
		if (takePhotoDialog == null) {
			takePhotoDialog = new TakePhotoDialog(PublishThemeActivity.this);
			takePhotoDialog.setCallback(this);
		}
		takePhotoDialog.buildSettingDialog();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 LogUtil.error("enter onActivityResult");
		// Results arriving before addPhoto ever created the dialog are ignored.
		if (takePhotoDialog != null)
			takePhotoDialog.result(requestCode, resultCode, data);
	}
	
	@Override
	public void setShowViewCallBack(Drawable result, final String path) {
		// Current milliseconds as text, used only to link this thumbnail to its urls entry.
		final String tempTag=""+System.currentTimeMillis();
		// Inflated without a parent; addImageView attaches it to imgLayout.
		final View view=getLayoutInflater().inflate(R.layout.add_pic_layou, null);
		final UpProgressImageView imageview=(UpProgressImageView) view.findViewById(R.id.illness_imageview);
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoomPopupWindow zoomPopupWindow = new ZoomPopupWindow(PublishThemeActivity.this);
				zoomPopupWindow.showMatchScreen(path);
			}
		});
		imageview.setImageDrawable(result);
		addImageView(view,tempTag,path);
		UpdataEntity updataEntity=new UpdataEntity(this, new UploadCallback() {
			@Override
			public void progress(long cur, long count) {
				// Percent of bytes sent, for example 512 of 2048 gives 25.
				int progress=(int) (cur*100/count);
				imageview.setProgress(progress);
			}
			@Override
			public void onError(Exception e) {
				// A failed upload takes its thumbnail away so the image no longer looks attached.
				imgLayout.removeView(view);
				Toast.makeText(PublishThemeActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void success(String key) {
				// If the user deleted the thumbnail before the upload ended, the view is no longer
				// in imgLayout and the key is dropped so it is not posted.
				if (view.getParent() != imgLayout) return;
				ImageModel imageModel=new ImageModel();
				imageModel.setUrl(key);
				imageModel.setTag(tempTag);
				urls.add(imageModel);
			}
		});
		// Passes the token current at upload time and the literal "bbs_img" to the uploader.
		updataEntity.updata(path, mainApplication.getUserInfoModel().getToken(),"bbs_img");
	}

	private void addImageView(View view,final String tag,String url) {
		view.findViewById(R.id.illness_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button's direct parent is taken as the thumbnail root to remove.
				View parrent=(View) v.getParent();
				imgLayout.removeView(parrent);
				int position=-1;
				// Scanning backwards and overwriting position leaves the lowest index whose tag
				// matches.
				for (int i = urls.size()-1; i >=0; i--) {
					ImageModel imageModel=urls.get(i);
					if(imageModel.getTag().equals(tag)) position=i;
				}
				// the upload may not have finished, so there may be no entry yet
				if (position>=0) urls.remove(position);
			}
		});
		imgLayout.addView(view);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The top bar colour is applied before the base class restores state.
		applySelectedColor(getResources().getColor(R.color.top_bar_main));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void publish(){
		// A fresh buffer on each publish keeps keys from an earlier attempt from piling up.
		stringBuffer=new StringBuffer();
		if (urls.size()>0){
			for (int i=0;i<urls.size();i++){
				stringBuffer.append(urls.get(i).getUrl());
				// Commas go only between keys: a, b, c give "a,b,c", and an empty list gives an
				// empty string.
				if (i<urls.size() - 1) stringBuffer.append(",");
			}
		}

		RequestInfo requestInfo=new RequestInfo();
		requestInfo.url ="http://api.example:3000/iface/token/bbs/patient/save";
		// Reads the token from the application now rather than the one captured in onCreate.
		requestInfo.headers.put("token", ((MainApplication)getApplication()).getUserInfoModel().getToken());
		requestInfo.params.put("title", titleEdit.getText().toString());
		requestInfo.params.put("content", edit.getText().toString());
		requestInfo.params.put("code", code);
		requestInfo.params.put("parentId", "");
		requestInfo.params.put("mainId", "");
		LogUtil.error(stringBuffer.toString());
		requestInfo.params.put("urls", stringBuffer.toString());
		httpTools.post(requestInfo,new HttpCallback() {
			@Override
			public void onStart() {
				LogUtil.error(TAG,"onStart");
			}
			
			@Override
			public void onResult(String string) {
				LogUtil.error(TAG, string);
				try {
					// Element 0 is tested as the status code and element 1 becomes the new post's
					// uuid.
					String[] strjson=parseJson(string);
					// On a non-OK status nothing happens and the screen stays open.
					if (BaseSimpleConstants.isOK(strjson[0])) {
						//跳转
						DiseaseFriendPostingModel model=new DiseaseFriendPostingModel();
						model.setCode(code);
						model.setUuid(strjson[1]);
						model.setContent(edit.getText().toString());
						model.setTitle(titleEdit.getText().toString());
						model.setPortrait(mainApplication.getUserInfoModel().getPortrait());
						model.setNickName(mainApplication.getUserInfoModel().getNickName());
						// The model gets the same urls list that was joined into the request.
						model.setUrl(urls);
						
						//得到当前系统时间
						String createTime=DateTimeUtil.getCurrentDateTime1(new Date(System.currentTimeMillis()));
						model.setCreateTime(createTime);
						
						Intent intent=new Intent();
						intent.putExtra("model", model);
						// The result is set before popping so the caller receives it.
						setResult(RESULT_OK, intent);
						screenManager.popActivity(PublishThemeActivity.this);
						
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onFinish() {
				LogUtil.error(TAG, "onFinish");
			}
			@Override
			public void onError(Exception ex) {
				// On a network error the screen stays open, so the user can tap submit again.
				Toast.makeText(PublishThemeActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelled() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, keeping each visit paired.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(ToolsUtil.getClassName(PublishThemeActivity.class));
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(ToolsUtil.getClassName(PublishThemeActivity.class));
	}

}
