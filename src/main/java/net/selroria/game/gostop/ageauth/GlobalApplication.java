package net.selroria.game.gostop.ageauth;

import android.app.Activity;
import android.app.Application;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/*
* 프로젝트 전체에서 현재 activity 를 공유하는 Application
* */
public class GlobalApplication extends Application {
    /**
     * volatile, so an activity set on one thread is seen by reads on another. It is null until
     * some activity sets it.
     */
    private static volatile Activity currentActivity = null;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Whole days from an ISO-8601 UTC time such as 2025-01-31T09:00:00Z to now.
     * @throws ParseException when the text is not such a time
     */
    public static long diffOfDate(String strDate) throws ParseException {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long lFrom = format.parse(strDate).getTime();
        // toDays truncates: 10 days and one minute ago gives 10, and 364.9 days gives 364. A
        // future time gives zero or less.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lFrom);
    }
}
