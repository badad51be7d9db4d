/*
 * Shows a list of article-style items, each row with a thumbnail, a title and a description read
 * from DoctorSaiModel entries.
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
import cn.drateria.edao.user.entity.DoctorSaiModel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.widget.MethodCode;

import java.util.List;

public class EncyclopdiaListAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorSaiModel> list;
	private LayoutInflater layoutInflater;
	/**
	 * These fields are reassigned on every getView call, so they hold only the last-bound row and
	 * carry no per-row state.
	 */
	private ImageView imageView;
	private TextView title, content;
	private BitmapTools bitmapTools;

	public EncyclopdiaListAdapter(Context context, List<DoctorSaiModel> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		bitmapTools=new BitmapTools(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled row is reused as it is; every view is looked up and overwritten below, so no
		// earlier content remains.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.encyclopedia_list_item, null);
		}

		imageView = (ImageView) MethodCode.getAdapterView(view, R.id.image);
		title = (TextView) MethodCode.getAdapterView(view, R.id.title);
		content = (TextView) MethodCode.getAdapterView(view, R.id.content);
		// getSmall() is passed on with no host prefix, so it must already be a full image address;
		// the launcher icon is passed as the default resource.
		bitmapTools.display(imageView,list.get(i).getSmall(),R.mipmap.ic_launcher);
		title.setText(list.get(i).getTitle());
		content.setText(list.get(i).getDes());

		return view;
	}
}
