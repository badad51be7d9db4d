/*
 * Turns a list of Familymodel entries into list rows that show a circular portrait loaded from a
 * URL and a name, and passes row taps to an OnConvertViewClickListener by position. The
 * constructor stores one false flag per entry in ischeck, and getView reuses rows that were
 * already inflated through a ViewHolder tag. setListener has to be called before any row can be
 * tapped, because each row's click handler calls the listener with no check.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectFamilyPeopleAdapter extends BaseAdapter {

	private ArrayList<Familymodel> list;
	private BitmapTools bitmapTools;
	private LayoutInflater layoutInflater;
	private OnConvertViewClickListener listener;
	private Context context;
	/**
	 * Sized once in the constructor, with one false per entry of that first list; setListData
	 * leaves it unchanged.
	 */
	private List<Boolean> ischeck=new ArrayList<Boolean>();
	public SelectFamilyPeopleAdapter(Context context,ArrayList<Familymodel> list){
		this.context=context;
		this.list=list;
		for(Familymodel f:list){
			ischeck.add(false);
		}
		layoutInflater=LayoutInflater.from(context);
		bitmapTools=new BitmapTools(context);
	}
	
	/**
	 * Only swaps the list reference; getCount and getView read the new list the next time the list
	 * widget asks them for rows.
	 */
	public void setListData(ArrayList<Familymodel> list){
		this.list=list;
	}
	
	public void setListener(OnConvertViewClickListener listener){
		this.listener=listener;
	}
	
	public interface OnConvertViewClickListener{
		void onitemClick(int postion);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A recycled row keeps its ViewHolder in the tag, so the two findViewById lookups run only
		// once per inflated view.
		if(null==convertView){
			convertView=layoutInflater.inflate(R.layout.select_family_people_item, null);
			viewHolder=new ViewHolder();
			viewHolder.header=(CircleImageView)convertView.findViewById(R.id.header);
			viewHolder.name=(TextView)convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The portrait value is appended to a fixed image-host prefix, and the default avatar
		// resource is passed as the placeholder image.
		bitmapTools.display(viewHolder.header,"http://images.example/"+list.get(position).getPortrait(),R.mipmap.img_default_avata);
		 ColorStateList c=context.getResources().getColorStateList(R.color.nomel_text_color);
		 viewHolder.name.setTextColor(c);
		 // A null name shows fixed placeholder text; an empty string is shown as it is.
		 if(list.get(position).getName()!=null){
		 viewHolder.name.setText(list.get(position).getName());
		 }else{
			 viewHolder.name.setText("没有昵称");
		 }
		// A new listener is attached on every bind, so a recycled row reports the position it
		// shows now, not the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onitemClick(position);
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		CircleImageView header;
		TextView name;
	}

}
