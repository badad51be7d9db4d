/*
 * Fills rows for a list that can hold AlreadyAnswerInfo or InterrogationInfoModel items, and picks
 * each row's content by the item's runtime type. An AlreadyAnswerInfo row shows only its question
 * text. An InterrogationInfoModel row shows the text of its message marked "default" and how long
 * ago it was created. Rows are recycled through convertView, and their views are found with
 * MethodCode.getAdapterView.
 */
package cn.drateria.edao.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drateria.edao.user.R;
import cn.drateria.edao.user.entity.AlreadyAnswerInfo;
import cn.drateria.edao.user.entity.ChatModel;
import cn.drateria.edao.user.entity.InterrogationInfoModel;

import com.sellavo.library.util.DateFormatUtil;
import com.sellavo.library.widget.MethodCode;

import java.text.ParseException;
import java.util.List;

/**
 * Consultations a doctor has answered: each question's description (its text, or a voice label)
 * and how long ago it was asked; or a success case's question.
 */
public class AlreadyAnswerListAdapter extends BaseAdapter {

    private List<?> list;
    private LayoutInflater layoutInflater;

    public AlreadyAnswerListAdapter(Context context, List<?> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.already_answer_list_item, null);
        }
        TextView description = MethodCode.getAdapterView(convertView, R.id.problem_description);
        TextView askTime = MethodCode.getAdapterView(convertView, R.id.ask_time);
        // Cleared first because rows are recycled: an AlreadyAnswerInfo row returns before any
        // time is set and would otherwise keep an earlier row's time.
        askTime.setText("");
        if (list.get(position) instanceof AlreadyAnswerInfo) {
            description.setText(((AlreadyAnswerInfo) list.get(position)).getQuestionContent());
            return convertView;
        }
        InterrogationInfoModel model = (InterrogationInfoModel) list.get(position);
        // Cleared in the same way, so a model without a "default" message shows nothing rather
        // than a recycled text.
        description.setText("");
        if (model.getInitMessage() != null) {
            // Every message is scanned, so the last one with des "default" wins; a voice message
            // (RECODER) shows the voice label instead of its content.
            for (ChatModel chatModel : model.getInitMessage()) {
                if ("default".equals(chatModel.getDes())) {
                    description.setText(chatModel.getMsgType() == ChatModel.MsgType.RECODER ? "[语音提问]" : chatModel.getContent());
                }
            }
        }
        // createTime is a number held as text; if it does not parse, or getApartNow throws
        // ParseException, the time is left blank.
        if (!TextUtils.isEmpty(model.getCreateTime())) {
            try {
                askTime.setText(DateFormatUtil.getApartNow(Long.parseLong(model.getCreateTime())));
            } catch (ParseException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
}
