/*
 * Shows questions as list rows, each with a stock-tagged question line, a time and an asker label,
 * and opens IssuesInfoActivity with the tapped QuestionModel. Data arrives through addAll, which
 * appends, or reset, which replaces. Both notify the list, so getView rebinds rows and reuses
 * views through a ViewHodler kept in each row's tag.
 */
package net.talvoria.wengu.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvoria.wengu.R;
import net.talvoria.wengu.info.IssuesInfoActivity;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.tools.util.Util;

public class ExpertQuestionAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<QuestionModel> mDatas = new ArrayList<QuestionModel>();

	public ExpertQuestionAdapter(Activity activity) {
		this.mActivity = activity;

	}

	// 追加数据集
	public void addAll(List<QuestionModel> ques) {
		mDatas.addAll(ques);
		notifyDataSetChanged();
	}

	// 重新设置数据集
	public void reset(List<QuestionModel> ques) {
		// Clearing first means an empty list leaves the adapter with no rows.
		mDatas.clear();
		mDatas.addAll(ques);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		QuestionModel question = mDatas.get(position);
		// Only a new row is inflated and searched for its views; a recycled one gets its holder
		// back from the tag.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.expert_questioin_fragment_item_view, null);
			hodler.name = (TextView) convertView
					.findViewById(R.id.expert_question_name);
			hodler.time = (TextView) convertView
					.findViewById(R.id.expert_question_time);
			hodler.username = (TextView) convertView
					.findViewById(R.id.expert_question_username);
			hodler.driver_line = (TextView) convertView
					.findViewById(R.id.driver_line);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// 根据position获取数据并显示
		hodler.name.setText("[" + question.getStockcode() + " "
				+ question.getStockname() + "] "
				+ question.getQuestioncontent());
		hodler.time.setText(question.getQeustiontime());
		// The asker value goes through Util.PhonePassToString before display, after a fixed
		// prefix.
		hodler.username.setText("股友：" + Util.PhonePassToString(question.getQuestioner()));
		// The listener is rebound on every call so a recycled row opens the question at its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, IssuesInfoActivity.class);
				// QuestionModel is Serializable, so it goes in as a Serializable extra.
				intent.putExtra("question", mDatas.get(position));
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	// 缓存
	public class ViewHodler {
		private TextView name;
		private TextView title;
		private TextView time;
		private TextView reply_timestamp;
		private TextView username;
		private TextView driver_line;
	}

}
