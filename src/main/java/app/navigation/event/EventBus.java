/*
 * One process-wide publish subject carries every posted event; observe filters it by class, and
 * post pushes an event only to whoever is subscribed at that moment, since past events are not
 * replayed.
 */
package app.navigation.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class EventBus {

    public static final EventBus INSTANCE = new EventBus();
    public static final PublishSubject<Object> subject;

    static {
        subject = PublishSubject.create();
    }

    /**
     * Listen to the specified event type
     * @param eventType The class of the specified event
     */
    public final <T> Observable<T> observe(Class<T> eventType) {
        return subject.ofType(eventType);
    }

    /**
     * Post a event in EventBus
     * @param event Object of the event
     */
    public final void post(Object event) {
        subject.onNext(event);
    }

}
