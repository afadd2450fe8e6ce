package com.seltavex.librarybase.retrofit;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class RxUtils {
    /**
     * One provider a screen, made on the main thread at its first binding and reused from any
     * thread after that.
     */
    private static final Map<LifecycleOwner, LifecycleProvider<Lifecycle.Event>> PROVIDERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Works on the io threads and answers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ends the stream with the screen's lifecycle; a context without one leaves it as it is.
     */
    public static <T> ObservableTransformer<T, T> bindToLifecycle(Context context) {
        if (!(context instanceof LifecycleOwner)) {
            return upstream -> upstream;
        }
        LifecycleOwner owner = (LifecycleOwner) context;
        LifecycleProvider<Lifecycle.Event> provider = PROVIDERS.get(owner);
        if (provider == null) {
            provider = AndroidLifecycle.createLifecycleProvider(owner);
            PROVIDERS.put(owner, provider);
        }
        return provider.bindToLifecycle();
    }

    /**
     * Turns every error into a ResponseThrowable whose message is ErrorHint's text.
     */
    public static <T> ObservableTransformer<T, T> exceptionTransformer() {
        return upstream -> upstream.onErrorResumeNext((Throwable e) -> {
            ResponseThrowable throwable = new ResponseThrowable(e, -1);
            throwable.message = ErrorHint.NetError(e);
            return Observable.error(throwable);
        });
    }
}
