/*
 * Wires the ad session graph from a SyncHub and a SyncWriter using Kotlin lazy properties, so no
 * component exists until something first reads it. Each create method takes hub values through
 * getValue and reads its sibling components through this object's own Lazy fields. Building
 * sessionController pulls in sessionBridge, displayFactory and timerFactory, and through them most
 * of the other factories. Because each Lazy caches its value, one timerFactory, requestFactory and
 * so on is shared by every component that needs it.
 */
package belmetro;

import ads.auction.SyncWriter;

import identity.Identifiers;

import consent.ConsentRepository;
import consent.ConsentSnapshot;
import consent.VendorSnapshot;

import data.DeviceInfo;
import data.EventStore;
import data.HttpClient;
import data.Settings;

import appinfo.AppInfo;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import session.Clock;
import session.DisplayFactory;
import session.EventFactory;
import session.RatingFactory;
import session.RequestFactory;
import session.SessionBridge;
import session.SessionController;
import session.SessionFactory;
import session.TimerFactory;
import session.TrackerFactory;

public final class AdComponents {
    public final Lazy sessionFactory;
    public final Lazy clockFactory;
    public final Lazy trackerFactory;
    public final Lazy eventFactory;
    public final Lazy ratingFactory;
    public final Lazy requestFactory;
    public final Lazy timerFactory;
    public final Lazy sessionBridge;
    public final Lazy displayFactory;
    public final Lazy sessionController;

    public AdComponents(final SyncHub hub, final SyncWriter writer) {
        super();

        // The lambdas only capture hub, writer and this, and run later, so the order in which
        // these fields are assigned does not matter.
        this.sessionFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createSessionFactory(hub);
            }
        });
        // Clock has no dependencies, so a method reference is enough.
        this.clockFactory = LazyKt.lazy(AdComponents::createClock);
        this.trackerFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createTrackerFactory(writer);
            }
        });
        this.eventFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createEventFactory(hub);
            }
        });
        this.ratingFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createRatingFactory(hub);
            }
        });
        this.requestFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                // Passing this lets the request factory reuse the cached ratingFactory rather than
                // building a second one.
                return AdComponents.createRequestFactory(hub, AdComponents.this);
            }
        });
        this.timerFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createTimerFactory(hub);
            }
        });
        this.sessionBridge = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createSessionBridge(AdComponents.this, hub);
            }
        });
        this.displayFactory = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createDisplayFactory(AdComponents.this);
            }
        });
        this.sessionController = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AdComponents.createSessionController(AdComponents.this);
            }
        });
    }

    public static final SessionFactory createSessionFactory(SyncHub hub) {
        // The network client read from the hub here is also read by createRequestFactory and
        // createSessionBridge.
        return new SessionFactory((HttpClient) hub.networkClient.getValue());
    }

    public static final Clock createClock() {
        return new Clock();
    }

    public static final TrackerFactory createTrackerFactory(SyncWriter settings) {
        return new TrackerFactory(settings);
    }

    public static final EventFactory createEventFactory(SyncHub hub) {
        return new EventFactory((Identifiers) hub.deviceIds.getValue());
    }

    public static final RatingFactory createRatingFactory(SyncHub hub) {
        return new RatingFactory((AppInfo) hub.appInfo.getValue(), (EventStore) hub.eventStore.getValue());
    }

    /**
     * Needs seven inputs: the shared ratingFactory, plus the network client, event store, device
     * info, settings, consent snapshot and consent insights from the hub.
     */
    public static final RequestFactory createRequestFactory(SyncHub hub, AdComponents adComponents) {
        return new RequestFactory(
            (HttpClient) hub.networkClient.getValue(),
            (RatingFactory) adComponents.ratingFactory.getValue(),
            (EventStore) hub.eventStore.getValue(),
            (DeviceInfo) hub.deviceInfo.getValue(),
            (Settings) hub.settings.getValue(),
            (ConsentSnapshot) hub.consentSnapshot.getValue(),
            (VendorSnapshot) hub.consentInsights.getValue()
        );
    }

    public static final TimerFactory createTimerFactory(SyncHub hub) {
        return new TimerFactory((ConsentRepository) hub.consentStore.getValue());
    }

    public static final SessionBridge createSessionBridge(AdComponents adComponents, SyncHub hub) {
        return new SessionBridge(
            (SessionFactory) adComponents.sessionFactory.getValue(),
            (HttpClient) hub.networkClient.getValue()
        );
    }

    /**
     * The first read of displayFactory can trigger the creation of five other components,
     * including requestFactory and its ratingFactory.
     */
    public static final DisplayFactory createDisplayFactory(AdComponents adComponents) {
        return new DisplayFactory(
            (EventFactory) adComponents.eventFactory.getValue(),
            (RequestFactory) adComponents.requestFactory.getValue(),
            (TimerFactory) adComponents.timerFactory.getValue(),
            (Clock) adComponents.clockFactory.getValue(),
            (TrackerFactory) adComponents.trackerFactory.getValue()
        );
    }

    /**
     * timerFactory is read here and also inside displayFactory; both get the same cached instance.
     */
    public static final SessionController createSessionController(AdComponents adComponents) {
        return new SessionController(
            (SessionBridge) adComponents.sessionBridge.getValue(),
            (DisplayFactory) adComponents.displayFactory.getValue(),
            (TimerFactory) adComponents.timerFactory.getValue()
        );
    }
}
