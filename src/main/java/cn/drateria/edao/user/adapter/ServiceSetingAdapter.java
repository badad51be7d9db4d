/*
 * Lists ServiceInfo entries, each with an icon, a title and an add button whose label and
 * background depend on whether the entry's ModuleType name is in checkedModules. Tapping the
 * button on a non-fixed entry flips how the button looks and sends the new state and the module
 * type to OnClickLisenter. The adapter never edits checkedModules itself, so on the next bind the
 * button shows whatever the caller did to that list. setChecks and setOnClickLisenter must both be
 * called before the first getView or tap, because both values are used with no null check.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.constants.ModuleType;
import cn.drateria.edao.user.entity.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceSetingAdapter extends BaseAdapter{
	
	private Context context;
	
	private OnClickLisenter onClickLisenter;
	
	private LayoutInflater layoutInflater;
	
	private List<ServiceInfo> serviceInfos;
	
	/**
	 * Holds enum name() strings of ModuleType, not display names, and is the caller's own list,
	 * shared by reference.
	 */
	private ArrayList<String> checkedModules;

	public ServiceSetingAdapter(Context context, List<ServiceInfo> serviceInfos) {
		layoutInflater=LayoutInflater.from(context);
		this.context=context;
		this.serviceInfos=serviceInfos;
	}
	
	@Override
	public int getCount() {
		return serviceInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setChecks(ArrayList<String> checkedModules){
		this.checkedModules=checkedModules;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.service_setting_item, null);
			viewHolder = new ViewHolder();
			// pos is refreshed on every bind, in both branches, because the click handler reads
			// holder.pos at tap time and must act on the row currently shown.
			viewHolder.pos=position;
			viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
			viewHolder.title=(TextView)convertView.findViewById(R.id.title);
			viewHolder.addBtn=(TextView)convertView.findViewById(R.id.add_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
			viewHolder.pos=position;
		}
		// Fixed entries are only made non-clickable; their label and background are still set from
		// checkedModules further down.
		if(serviceInfos.get(position).isFixed()){
			viewHolder.addBtn.setClickable(false);
		}else{
			viewHolder.addBtn.setClickable(true);
			final ViewHolder holder=viewHolder;
				viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The state is decided from membership before the tap: if checkedModules
						// is ["A"], tapping module A reports isChecked false and shows the add
						// label, and tapping module B reports true.
						ServiceInfo serviceInfo=serviceInfos.get(holder.pos);
						boolean isChecked;
						if(checkedModules.contains(serviceInfo.getModuleType().name())){
							holder.addBtn.setText("添加");
							holder.addBtn.setBackgroundResource(R.drawable.bg_family_chronic_add);
							isChecked=false;
						}else{
							holder.addBtn.setBackgroundResource(R.drawable.bg_btn_checked);
							isChecked=true;
							holder.addBtn.setText("已加");
						}
						onClickLisenter.onclick(isChecked,serviceInfo.getModuleType());
					}
				});	 
			
		}
		viewHolder.icon.setImageResource(serviceInfos.get(position).getIconId());
		viewHolder.title.setText(serviceInfos.get(position).getName());
		// Each bind sets the label and background again from checkedModules, so this overrides
		// whatever the tap handler showed if the caller has not updated the list since.
		if(checkedModules.contains(serviceInfos.get(position).getModuleType().name())){
			viewHolder.addBtn.setBackgroundResource(R.drawable.bg_btn_checked);
			viewHolder.addBtn.setText("已加");
		}else{
			viewHolder.addBtn.setBackgroundResource(R.drawable.bg_family_chronic_add);
			viewHolder.addBtn.setText("添加");
		}
		return convertView;
	}
	
	private class ViewHolder{
		int pos;
		ImageView icon;
		TextView title;
		TextView addBtn;
	}
	
	public interface OnClickLisenter{
		void onclick(boolean isChecked,ModuleType moduleType);
	}
	
	public void setOnClickLisenter(OnClickLisenter onClickLisenter){
		this.onClickLisenter=onClickLisenter;
	}

}
