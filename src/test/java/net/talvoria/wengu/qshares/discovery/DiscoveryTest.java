package net.talvoria.wengu.qshares.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.talvoria.wengu.AppTestBase;
import net.talvoria.wengu.R;
import net.talvoria.wengu.info.ExpertInfoActivity;
import net.talvoria.wengu.info.IssuesInfoActivity;
import net.talvoria.wengu.model.InvestmentAdviserModel;
import net.talvoria.wengu.model.QuestionModel;
import net.talvoria.wengu.qshares.question.QuestionTabActivity;
import net.talvoria.wengu.ui.UserPositionsDetailActivity;
import net.talvoria.wengu.ui.activity.MainTabActivity;
import net.talvoria.wengu.ui.activity.StockInfoActivity;

public class DiscoveryTest extends AppTestBase {

	private static MainTabActivity discovery() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(2);
		return main;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Fragment content(MainTabActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.discovery_fragment_content_layout);
	}

	@Test
	public void overviewFillsTheFourCardsAndTheirTitlesOpenTheLists() {
		MainTabActivity main = discovery();
		await(() -> main.findViewById(R.id.discovery_active_layout) != null);
		View v = main.findViewById(R.id.discovery_active_layout).getRootView();
		int[] cards = { R.id.discovery_allask_layout, R.id.discovery_top_layout, R.id.discovery_famous_layout, R.id.discovery_active_layout };
		await(() -> {
			for (int id : cards) if (v.findViewById(id).getVisibility() != View.VISIBLE) return false;
			return true;
		});
		assertEquals("[600000浦发银行]浦发银行短线压力位在哪里？", text(v, R.id.discovery_allask_content_title));
		assertEquals("2025-06-08 13:34:00", text(v, R.id.discovery_allask_content_timestamp_text));
		assertEquals("[立讯精密, 五粮液, 工商银行]", texts(v.findViewById(R.id.discovery_top_layout)).toString());
		assertEquals("王建国", text(v, R.id.discovery_famous_user_name));
		assertEquals("5099", text(v, R.id.discovery_famous_reply_num));
		assertEquals("139*4854", text(v, R.id.discovery_active_user_name));
		assertEquals("3", text(v, R.id.discovery_active_questions_num));
		v.findViewById(R.id.discovery_famous_user_icon).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpertInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", ((InvestmentAdviserModel) next.getSerializableExtra("expert")).getId());
		v.findViewById(R.id.expert_userinfo_ask).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("pid"));
		for (int id : new int[] { R.id.discovery_active_user_icon, R.id.discovery_active_userinfo_button }) {
			v.findViewById(id).performClick();
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(UserPositionsDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("201", ((InvestmentAdviserModel) next.getSerializableExtra("user")).getId());
		}
		// each card's title switches the Discovery tab to its list
		View[] titles = { v.findViewById(R.id.discovery_allask_layout), v.findViewById(R.id.discovery_top_layout),
				v.findViewById(R.id.discovery_famous_title_layout), v.findViewById(R.id.discovery_active_title_layout) };
		Class<?>[] lists = { AllAskFragment.class, TopFragment.class, FamousFragment.class, ActiveFragment.class };
		for (int i = 0; i < 4; i++) {
			titles[i].performClick();
			Class<?> want = lists[i];
			await(() -> want.isInstance(content(main)));
		}
	}
}
