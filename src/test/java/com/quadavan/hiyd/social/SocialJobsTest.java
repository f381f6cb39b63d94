package com.quadavan.hiyd.social;

import static com.quadavan.hiyd.bb.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.social.v2.fragment.CircleFragment_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The social circle jobs (S1-S8, C1) through their screens, started the way the drawer and the
 * other screens start them, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private Session me;

    @Before
    public void setUp() throws Exception {
        me = Session.signUp();
    }

    /** The texts the list shows, row by row. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    @Test
    public void fansListShowsWhoFollowedMe() throws Exception {
        Member wang = Member.join("小王");
        wang.post("/relationship/follow.do", "targetUid=" + me.uid);

        Intent intent = FollowActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("title", "粉丝列表").extra("followOrFans", 1).extra("userId", Long.valueOf(me.uid)).get();
        FollowActivity_ fans = Robolectric.buildActivity(FollowActivity_.class, intent).setup().get();
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("[小王]", texts(list, R.id.nickTv).toString());
        assertEquals("粉丝列表", ((TextView) fans.findViewById(R.id.custom_title_name)).getText().toString());
    }

    @Test
    public void circlePageListsMyCirclesThenTheRecommended() throws Exception {
        Member.call("/circle/join.do?&uid=" + me.uid + "&token=" + me.token, "circleId=3");
        Bundle args = new Bundle();
        args.putBoolean("page", true);
        Intent intent = PageActivity_.intent(RuntimeEnvironment.getApplication())
                .title("我的圈子").fragmentName(CircleFragment_.class.getName()).args(args).get();
        PageActivity_ page = Robolectric.buildActivity(PageActivity_.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 3);
        List<String> names = texts(list, R.id.nameTextView);
        assertEquals("跑步爱好者", names.get(0));
        assertTrue(names.toString(), names.contains("减脂打卡"));
    }
}
