/*
 * Builds countdown streams from Observable.interval that emit the remaining seconds down to zero,
 * delivering each value on the Android main thread.
 */
package com.seltavex.librarybase.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxCountDown {
    /**
     * 参数是时间量的计数
     */
    public static Observable<Integer> countdown(int time) {
        // Negative input is clamped so that take always gets a count of at least 1; with 0, the
        // stream emits a single 0 and completes.
        if (time < 0)
            time = 0;

        final int countTime = time;
        // The first tick arrives immediately, so time = 3 emits 3, 2, 1, 0 at 0, 1, 2 and 3
        // seconds, and then completes.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(increaseTime -> countTime - increaseTime.intValue())//转换，因为只取countTime+1个所以不会出现负数
                .take(countTime + 1);//总共发送countTime+1个事件
    }

    public static Observable<Long> countdown(long time) {
        if (time < 0)
            time = 0;

        final long countTime = time;
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(increaseTime -> countTime - increaseTime.intValue())//转换，因为只取countTime+1个所以不会出现负数
                .take(countTime + 1);//总共发送countTime+1个事件
    }

    /**
     * Emits the same sequence as countdown(int); only the scheduler used for subscription differs.
     */
    public static Observable<Integer> countdownThread(int time) {
        if (time < 0)
            time = 0;

        final int countTime = time;
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(increaseTime -> countTime - increaseTime.intValue())//转换，因为只取countTime+1个所以不会出现负数
                .take(countTime + 1);//总共发送countTime+1个事件
    }
}
