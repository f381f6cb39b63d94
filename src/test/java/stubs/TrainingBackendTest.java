/*
 * Drives the training rules of the Backend replacement through its HTTP API, with one new account
 * registered before each test. Workouts are stored with addFinish, and the test then reads the
 * summary and day reports, the plan phase after a test, and mission status and gold. Some checks
 * read or rewrite the stored records directly through State to set up dates the API cannot.
 */
package stubs;

import static org.junit.Assert.assertEquals;

import backend.Backend;
import backend.State;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.library.util.Des;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** The training rules of the backend replacement with branches: report periods, phase tests, mission gold. */
public class TrainingBackendTest {

    /**
     * Filled in setUp from the registration reply, then appended to every later call URL.
     */
    private String auth;
    private long uid;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // auth is still null on this first call, so call adds no query string to the registration
        // request.
        JSONObject data = call("/auth/registSimple.do", "mobile=dHJhaW4=&pwd=cHdk").getJSONObject("data");
        uid = data.getJSONObject("user").getLongValue("id");
        auth = "?&uid=" + uid + "&token=" + data.getString("token");
    }

    @Test
    public void weekReportAddsTheWorkoutsOfItsWeekOnly() throws Exception {
        // Logs an extra exercise worth 40 calories and 5 minutes, which counts in the reports but
        // not as a trained day.
        call("/custom/finishOtherExercise.do", "exercise=" + URLEncoder.encode("慢跑", "UTF-8") + "&calorie=40&minute=5");
        finish("a", 100, 600);
        // an extra exercise before it does not count as a day trained; the first workout of the day does
        assertEquals(1, State.user(uid).getIntValue("trainedTotalDays"));
        finish("b", 50, 300);
        finish("c", 70, 420);
        // Two more workouts on the same day leave trained days at 1 but raise the workout count to
        // 3.
        assertEquals(1, State.user(uid).getIntValue("trainedTotalDays"));
        assertEquals(3, State.user(uid).getIntValue("trainedTimesCount"));
        // move workout c to the Sunday before this week
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (c.getTimeInMillis() > System.currentTimeMillis()) c.add(Calendar.WEEK_OF_YEAR, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Changes the stored workout in place, so the next report sees c in the earlier week.
        State.where("workouts", "uuid", "c").get(0).put("createTime", c.getTimeInMillis());

        // type=2 asks for weekly summaries, newest first, and only the two weeks with data come
        // back.
        JSONArray weeks = call("/user/getReport4Summary.do", "type=2&count=30").getJSONObject("data").getJSONArray("summarys");
        assertEquals(2, weeks.size());
        JSONObject now = weeks.getJSONObject(0).getJSONObject("summary"), before = weeks.getJSONObject(1).getJSONObject("summary");
        // 190 is 100 + 50 + 40 from the extra exercise, and the time is a's 600 s plus b's 300 s
        // plus the exercise's 5 minutes. Workout c's 70 calories now count in the earlier week.
        assertEquals(190, now.getLongValue("calorie"));
        assertEquals(600 + 300 + 300, now.getLongValue("totalTime"));
        assertEquals(3, now.getIntValue("trainedTimes"));
        assertEquals(1, now.getIntValue("totalDays"));
        assertEquals(70, before.getLongValue("calorie"));
        assertEquals(1, before.getIntValue("trainedTimes"));

        // The day report leaves out c as well, since c now belongs to the earlier Sunday.
        JSONObject day = call("/user/getReport4Day.do", "").getJSONObject("data").getJSONObject("userStatDay");
        assertEquals(190, day.getLongValue("calorie"));
    }

    @Test
    public void aTestRepeatsOrMovesOnThePhaseAsChosen() throws Exception {
        long planId = call("/planV2/select.do", "optionJson=" + URLEncoder.encode("{\"baseId\":1,\"targets\":[1]}", "UTF-8"))
                .getJSONObject("data").getLongValue("id");
        assertEquals(0, call("/planV2/join.do", "planId=" + planId).getIntValue("code"));

        // Status 2 with feel 3 gives result 0. Option 2 then keeps the plan at phase index 0.
        JSONObject failed = test(planId, 2, 3);
        assertEquals(0, failed.getIntValue("result"));
        assertEquals(0, call("/planV2/goNextPhase.do", "reportId=" + failed.getLongValue("reportId") + "&option=2").getIntValue("code"));
        assertEquals(0, call("/planV2/myPlan.do", "").getJSONObject("data").getIntValue("phaseIndex"));

        // Status 1 with feel 1 gives result 1. Option 1 then moves the plan to phase index 1.
        JSONObject passed = test(planId, 1, 1);
        assertEquals(1, passed.getIntValue("result"));
        assertEquals(0, call("/planV2/goNextPhase.do", "reportId=" + passed.getLongValue("reportId") + "&option=1").getIntValue("code"));
        assertEquals(1, call("/planV2/myPlan.do", "").getJSONObject("data").getIntValue("phaseIndex"));
    }

    @Test
    public void missionGoldOnceAndOnlyWhenDone() throws Exception {
        // the step mission (3) is done only by a report reaching its target of 8000
        assertEquals(Backend.BAD_PARAM, call("/mission/received.do", "missionId=3").getIntValue("code"));
        String token = call("/mission/getSubmitToken.do", "missionId=3").getJSONObject("data").getString("token");
        assertEquals(Backend.BAD_PARAM, submit(3, token, 5000).getIntValue("code"));
        // The token was used up by the failed 5000 submit, so even a value over target is refused
        // until a new token is fetched.
        assertEquals(Backend.BAD_PARAM, submit(3, token, 9000).getIntValue("code"));
        token = call("/mission/getSubmitToken.do", "missionId=3").getJSONObject("data").getString("token");
        assertEquals(0, submit(3, token, 9000).getIntValue("code"));
        // Once the mission is done, no further submit token is issued and the token is empty.
        assertEquals("", call("/mission/getSubmitToken.do", "missionId=3").getJSONObject("data").getString("token"));
        assertEquals(300, call("/mission/received.do", "missionId=3").getJSONObject("data").getIntValue("gold"));
        // Gold can be claimed once; a second claim is refused.
        assertEquals(Backend.BAD_PARAM, call("/mission/received.do", "missionId=3").getIntValue("code"));
        // the minutes mission (2) is done by the stored workouts
        finish("m", 80, 11 * 60);
        JSONObject missions = call("/mission/getCurrent.do", "").getJSONObject("data");
        assertEquals(300, missions.getIntValue("gold"));
        for (Object o : missions.getJSONArray("missions")) {
            JSONObject m = (JSONObject) o;
            // Per these checks, the minutes mission reads status 1 (done, not claimed) and the
            // step mission reads status 2 (claimed).
            if (m.getIntValue("id") == 2) assertEquals(1, m.getIntValue("status"));
            if (m.getIntValue("id") == 3) assertEquals(2, m.getIntValue("status"));
        }
    }

    /**
     * Reports a test for phase 1 and test 1 and returns the obj holding result and reportId.
     */
    private JSONObject test(long planId, int status, int feel) throws Exception {
        return call("/report/finishTest.do", "planId=" + planId + "&phase=1&testId=1&status=" + status + "&feel=" + feel)
                .getJSONObject("data").getJSONObject("obj");
    }

    private JSONObject submit(long missionId, String token, int param) throws Exception {
        String json = "{\"missionId\":" + missionId + ",\"deviceToken\":\"d\",\"submitToken\":\"" + token + "\",\"param\":" + param + "}";
        // The mission JSON is Des-encoded, then URL-encoded, because the encoded text may contain
        // characters that are not safe in a form.
        return call("/mission/submitFinished.do", "missionJson=" + URLEncoder.encode(Des.encode(json), "UTF-8"));
    }

    private void finish(String uuid, int calorie, int seconds) throws Exception {
        // costTime is in seconds. The report asserts code 0 so that a rejected workout fails the
        // test here.
        String report = "{\"joinId\":0,\"finished\":1,\"uuid\":\"" + uuid + "\",\"workout\":{\"courseId\":1,\"day\":1,\"costTime\":"
                + seconds + ",\"actionGroup\":3,\"calorie\":" + calorie + "},\"steps\":[]}";
        assertEquals(0, call("/report/addFinish.do", "reportJson=" + URLEncoder.encode(report, "UTF-8")).getIntValue("code"));
    }

    private JSONObject call(String path, String form) throws Exception {
        // auth is appended only once setUp has set it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.API + path + (auth == null ? "" : auth)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Replies with status 400 or above are read from the error stream, so their envelope is
        // parsed instead of causing an exception.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies 8 KB at a time until read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
