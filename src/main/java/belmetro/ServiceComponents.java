/*
 * Holds the service-level dependencies passed in from outside and builds two services from them
 * lazily. adSession becomes a BidTargeter over a BidContext plus the event logger and config
 * provider. adManager becomes an AuctionRunner over the network client. Both are created on the
 * first read and cached after that, so the stored dependencies must be ready before either field
 * is read.
 */
package belmetro;

import targeting.BidContext;
import targeting.BidTargeter;
import targeting.ViewTracker;

import ads.auction.ConsentGate;
import ads.auction.SyncWriter;

import eventlog.EventLogger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import sync.SyncContext;

import bids.AuctionRunner;

import client.AuctionClient;

import transport.HttpTransport;

import session.SessionController;

public final class ServiceComponents {

    public final SyncContext environment;
    public final HttpTransport networkClient;
    public final SessionController sessionController;
    public final SyncWriter settings;
    public final ViewTracker viewTracker;
    public final EventLogger eventLogger;
    public final ConsentGate configProvider;
    public final Lazy adSession;
    public final Lazy adManager;

    public ServiceComponents(
        SyncContext environment,
        HttpTransport networkClient,
        SessionController sessionController,
        SyncWriter settings,
        ViewTracker viewTracker,
        EventLogger eventLogger,
        ConsentGate configProvider
    ) {
        super();

        this.environment = environment;
        this.networkClient = networkClient;
        this.sessionController = sessionController;
        this.settings = settings;
        this.viewTracker = viewTracker;
        this.eventLogger = eventLogger;
        this.configProvider = configProvider;

        // The lambda reads this object's fields when it runs, so it sees the values assigned
        // above.
        this.adSession = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return ServiceComponents.createAdSession(ServiceComponents.this);
            }
        });
        this.adManager = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return ServiceComponents.createAdManager(ServiceComponents.this);
            }
        });
    }

    public static final BidTargeter createAdSession(ServiceComponents components) {
        // BidContext bundles five of the stored dependencies: network client, session controller,
        // environment, settings and view tracker. The logger and config gate are passed beside it.
        return new BidTargeter(
            new BidContext(
                components.networkClient,
                components.sessionController,
                components.environment,
                components.settings,
                components.viewTracker
            ),
            components.eventLogger,
            components.configProvider
        );
    }

    public static final AuctionRunner createAdManager(ServiceComponents components) {
        // The same HttpTransport is given twice, once wrapped in a new AuctionClient and once
        // directly.
        return new AuctionRunner(
            new AuctionClient(components.networkClient),
            components.networkClient
        );
    }
}
