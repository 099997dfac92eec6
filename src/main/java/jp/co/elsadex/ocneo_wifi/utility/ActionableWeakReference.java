package jp.co.elsadex.ocneo_wifi.utility;

import java.lang.ref.WeakReference;

/**
 * Objectの参照と、その参照先Objectに対して操作できるようにするラッパークラス.
 * 参照先がGCにより破棄された場合に、WeakReferenceが持つ参照先もnullとなる。
 * 参照先Objectに対する操作はinvokeで実装する。
 *
 * @param <T> 参照とする型
 */

public class ActionableWeakReference<T> extends WeakReference<T> {

    public ActionableWeakReference(T referent) {
        super(referent);
    }

    /**
     * 参照先がnullでない場合に処理を行うメソッド.
     *
     * @param action see {@link Action}
     */
    public void applyIfNotNull(Action<T> action) {
        // The referent is read once into a local so it cannot be cleared by GC between the null
        // check and the call.
        T t = get();
        if (t != null) {
            // Nothing runs once the referent has been collected, so the action never sees null.
            action.invoke(t);
        }
    }

    /**
     * 参照先がnullでない場合に処理を行うメソッド.
     *
     * @param func   see {@link Func}
     * @param <R>    関数の返却値
     * @return 参照先がnullの場合はnull WeakReferenceから取得できるnullと同様
     */
    public <R> R applyIfNotNull(Func<R, T> func) {
        T t = get();
        if (t != null) {
            return func.invoke(t);
        }
        // A null here can mean either a collected referent or a func that returned null; callers
        // cannot tell them apart.
        return null;
    }

    /**
     * Action用インターフェース.
     *
     * @param <T> {@link ActionableWeakReference#applyIfNotNull(Action)} で公開される参照先の型
     */
    public interface Action<T> {
        void invoke(T t);
    }


    /**
     * 関数用インターフェース.
     *
     * @param <R> 関数の返却値の型
     * @param <T> {@link ActionableWeakReference#applyIfNotNull(Func)} で公開される参照先の型
     */
    public interface Func<R, T> {
        R invoke(T t);
    }
}
