/*
 * Finds #topic# and @name runs in post text and turns them into clickable, coloured spans on a
 * SpannableStringBuilder. processTopic and processAt return start and end-exclusive index pairs of
 * regex matches, and the category methods place a ClickableSpan over the same indices in ssb, so
 * ssb's text must begin with message. Topic spans open HotTopicActivity_. @ spans either open
 * UserDetailActivity_ or, in the overload without an Activity, post a PostAtEvent on EventBus.
 */
package com.quadavan.hiyd.social;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.util.Pair;

import com.quadavan.hiyd.social.event.PostAtEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtTopicUtils {

    /**
     * Returns null for null or empty text, otherwise one pair per #...# run. For example, "a #run#
     * b" gives (2, 7). Matches do not overlap, so "#a#b#" yields only (0, 3).
     */
    public static ArrayList<Pair<Integer,Integer>> processTopic(String message) {
        if (TextUtils.isEmpty(message)){
            return null;
        }

        ArrayList<Pair<Integer,Integer>> ranges = new ArrayList<>();

        // At least one non-# character is required between the markers, so "##" is never a topic.
        Pattern p = Pattern.compile("#([^#]+)#");
        Matcher m = p.matcher(message);
        while(m.find()) {
            ranges.add(new Pair<>(m.start(), m.end()));
        }

        return ranges;
    }

    /**
     * Null yields null, but empty text yields an empty list, unlike processTopic.
     */
    public static ArrayList<Pair<Integer,Integer>> processAt(String message) {
        if (message == null) {
            return null;
        }
        // Matches an @ followed by one or more characters that are outside U+FF00–U+FFEF and are
        // not whitespace, ':', ',', '.', '@' or '?'. For example, "hi @tom, ok" gives (3, 7), and
        // a lone "@" gives nothing.
        Pattern p = Pattern.compile("@[^\uff00-\uffef\\s:,.@\\?]+");
        Matcher m = p.matcher(message);
        ArrayList<Pair<Integer,Integer>> ranges = new ArrayList<>();
        while(m.find()) {
            ranges.add(new Pair<>(m.start(), m.end()));
        }

        return ranges;
    }


    public static void categoryTopic(final Activity activity, SpannableStringBuilder ssb, String message){
        ArrayList<Pair<Integer, Integer>> ranges = processTopic(message);
        if(ranges == null){
            return;
        }

        for (final Pair<Integer, Integer> range : ranges) {

            // Strips both # markers: range (2, 7) over "a #run# b" yields "run".
            final String topic = message.substring(range.first + 1, range.second -1);
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either edge.
            // Overriding updateDrawState without calling super drops the default link styling,
            // leaving only this colour.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    HotTopicActivity_.intent(activity).topic(topic).start();
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(0xff389bda);
                }
            }, range.first, range.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    public static void categoryAt(final Activity activity, SpannableStringBuilder ssb, String message){
        ArrayList<Pair<Integer, Integer>> ranges = processAt(message);
        if(ranges == null){
            return;
        }

        for (final Pair<Integer, Integer> range : ranges) {

            // Drops only the leading @, since the match has no closing marker: (3, 7) over "hi
            // @tom, ok" gives "tom".
            final String userName = message.substring(range.first + 1, range.second);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UserDetailActivity_.intent(activity).userName(userName).start();
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(0xff389bda);
                }
            }, range.first, range.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Builds the same spans as the Activity overload, but a tap posts PostAtEvent with the name,
     * leaving navigation to its subscribers.
     */
    public static void categoryAt(SpannableStringBuilder ssb, String message){
        ArrayList<Pair<Integer, Integer>> ranges = processAt(message);
        if(ranges == null){
            return;
        }

        for (final Pair<Integer, Integer> range : ranges) {

            final String userName = message.substring(range.first + 1, range.second);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    EventBus.getDefault().post(new PostAtEvent(userName));
                }

                @Override
                public void updateDrawState(TextPaint ds)
                {
                    ds.setColor(0xff389bda);
                }
            }, range.first, range.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
