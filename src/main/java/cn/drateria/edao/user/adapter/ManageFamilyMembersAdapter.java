/*
 * Binds a list of Familymodel entries to rows that show an avatar, a name and a tag whose content
 * depends on the member's TypeEnum: pregnancy progress, infant age in months and days, or age in
 * years. Each row's edit button opens FamilyAddActivity with the member as a Serializable extra
 * and request code 1023. The activity is started through the hosting ManagerFamilyMemberActivity,
 * so the adapter's Context must be that activity. setList swaps the backing list without
 * refreshing, so callers must call notifyDataSetChanged themselves.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.activity.FamilyAddActivity;
import cn.drateria.edao.user.activity.ManagerFamilyMemberActivity;
import cn.drateria.edao.user.entity.Familymodel;

import com.android.volley.ext.tools.BitmapTools;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.widget.CircleImageView;
import com.sellavo.library.widget.MethodCode;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ManageFamilyMembersAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Familymodel> list;
    private BitmapTools bitmapTools;
    /**
     * These view fields are reassigned on every getView call, so they only refer to the row bound
     * most recently; the click listener reads the list, not these fields.
     */
    private CircleImageView header;
    private TextView name;
    private TextView timeTag;
    private TextView editBtn;
    private TextView ageBtn;

    public ManageFamilyMembersAdapter(Context context,List<Familymodel> list) {
        this.context=context;
        this.list=list;
        this.layoutInflater=LayoutInflater.from(context);
        bitmapTools=new BitmapTools(context);
    }

    public void setList(List<Familymodel> list) {
        this.list = list;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.manage_family_members_list_item,null);
        }
        header= MethodCode.getAdapterView(convertView,R.id.family_members_header);
        name=MethodCode.getAdapterView(convertView,R.id.name);
        timeTag=MethodCode.getAdapterView(convertView,R.id.time_tag);
        editBtn=MethodCode.getAdapterView(convertView,R.id.edit);
        ageBtn=MethodCode.getAdapterView(convertView,R.id.age_tag);
        // The avatar URL is the fixed host prefix plus the stored portrait path, with
        // img_default_avata passed as the placeholder resource.
        bitmapTools.display(header,"http://oss.example/"+list.get(position).getPortrait(),R.mipmap.img_default_avata);
        name.setText(list.get(position).getName());

        Familymodel.TypeEnum type=list.get(position).getTypeEnum();
        // The edc and birthday strings must match yyyy-MM-dd; anything else raises ParseException
        // and blanks the tag.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date(System.currentTimeMillis());
        LogUtil.error("ManageFamilyMembersAdapter"+type+"");
        if(type == Familymodel.TypeEnum.gravida){
            try {
                // days left until the expected date of confinement, counted against a 280-day pregnancy
                int xizeDay=(int) ((simpleDateFormat.parse(list.get(position).getEdc()).getTime()-date.getTime())/1000/60/60/24);
                // Example: an edc 100 days ahead gives xizeDay 100, so 180 days have elapsed,
                // shown as 25周5天. The parsed date is midnight while now carries a time of day, and
                // integer division truncates, so the remaining-day count rounds toward zero.
                int week=(280-xizeDay)/7;
                int day=(280-xizeDay)%7;
                timeTag.setText(String.valueOf(week)+"周"+String.valueOf(day)+"天");
            } catch (ParseException e) {
                e.printStackTrace();
                timeTag.setText("");
            }
            // Only the pregnancy branch makes ageBtn visible, and it puts the age number there.
            ageBtn.setVisibility(View.VISIBLE);
            ageBtn.setText(list.get(position).getAge()+"");
        }else if(type == Familymodel.TypeEnum.infant){
            try {
                Date modelDate=simpleDateFormat.parse(list.get(position).getBirthday());
                // Months are fixed 30-day blocks: 45 days since birth shows 1个月15天.
                int days=(int) ((date.getTime()-modelDate.getTime())/1000/60/60/24);
                int month=days/30;
                int day=days%30;
                timeTag.setText(String.valueOf(month)+"个月"+String.valueOf(day)+"天");
            } catch (ParseException e) {
                e.printStackTrace();
                timeTag.setText("");
            }
            ageBtn.setVisibility(View.GONE);
        }else if(type == Familymodel.TypeEnum.oldpeople){
            ageBtn.setVisibility(View.GONE);
            timeTag.setText(list.get(position).getAge()+"岁");
        }else if(type == Familymodel.TypeEnum.youth){
            timeTag.setText(list.get(position).getAge()+"岁");
            ageBtn.setVisibility(View.GONE);
        }

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, FamilyAddActivity.class);
                // position is captured final, so the click sends whatever item sits at that index
                // in the list at click time.
                intent.putExtra("people",(Serializable)list.get(position));
                ((ManagerFamilyMemberActivity)context).startActivityForResult(intent,1023);
            }
        });


        return convertView;
    }
}
