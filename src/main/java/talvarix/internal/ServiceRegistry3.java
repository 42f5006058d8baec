/*
 * Wires the SDK's services into ServiceRegistry in two stages, each binding being a Lazy whose
 * get() builds or fetches the instance. registerCoreServices binds the core set, starts the
 * connection handler and the king-card controller, and connects the remote service.
 * registerExtraServices first runs the core stage, then adds the remote-call factories, the
 * notifier and the stat reporter. Whether TalvaRixManager has an outer shark interface when each
 * stage runs picks the connection and stat implementations and whether command handlers are
 * attached. Two flags let each stage's body finish once.
 */
package talvarix.internal;

import android.os.Bundle;

import dualsim.common.IKingCardInterface;
import dualsim.common.ILogPrint;
import dualsim.common.ISimInterface;

import java.util.concurrent.atomic.AtomicBoolean;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.KcBaseService;
import pelmelix.common.TalvaRixManager;

@SdkMark(code = 58)
public class ServiceRegistry3 {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile ServiceRegistry3 instance;
    /**
     * Set only after the whole core stage finishes; if a step throws, it stays false and the next
     * call repeats the registrations.
     */
    private AtomicBoolean coreRegistered = new AtomicBoolean(false);
    private AtomicBoolean extraRegistered = new AtomicBoolean(false);

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ServiceRegistry3() {

    }

    public static ServiceRegistry3 getInstance() {
        if (instance == null) {
            synchronized (ServiceRegistry3.class) {
                if (instance == null) {
                    instance = new ServiceRegistry3();
                }
            }
        }
        return instance;
    }

    /**
     * The check and the set happen under the instance lock, so two threads cannot both run the
     * registrations.
     */
    public final void registerCoreServices() {
        synchronized (this) {
            if (!coreRegistered.get()) {
                ServiceRegistry.register(HandlerThread2.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return ThreadPoolManager.getInstance();
                    }
                });
                ServiceRegistry.register(PrefsProvider.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new DefaultStorageProvider();
                    }
                });
                ServiceRegistry.register(Preferences.class, new Lazy() {
                    @Override
                    public final Object get() {
                        // This binding resolves PrefsProvider when it runs, so PrefsProvider must
                        // be registered before anything asks for Preferences.
                        return ServiceRegistry.get(PrefsProvider.class).getPreferences();
                    }
                });
                ServiceRegistry.register(ILogPrint.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new LogPrinter();
                    }
                });
                ServiceRegistry.register(TaskService.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new CcrService();
                    }
                });
                ServiceRegistry.register(Action2.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new ReportScheduler();
                    }
                });

                ServiceRegistry.register(TaskRunner.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new DeferredRunner();
                    }
                });
                ServiceRegistry.register(RemoteService.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new IpcClient();
                    }
                });
                // The choice is made once here: with no outer shark interface a SharkFacade is
                // bound, otherwise a SharkOutlet wrapping the interface, which is read again when
                // get() runs.
                ServiceRegistry.register(ConnectionHandler.class, TalvaRixManager.getInstance().getOuterSharkInterface() == null ? new Lazy() {
                    @Override
                    public final Object get() {
                        return new SharkFacade();
                    }
                } : new Lazy() {
                    @Override
                    public final Object get() {
                        return new SharkOutlet(TalvaRixManager.getInstance().getOuterSharkInterface());
                    }
                });
                ServiceRegistry.register(IKingCardInterface.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return KingCardController.getInstance();
                    }
                });
                ServiceRegistry.register(ISimInterface.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return DualSimAdapter.getInstance();
                    }
                });

                // Started with false here and again with true at the end of registerExtraServices.
                KingCardController.getInstance().start(false);
                ServiceRegistry.register(Invoker.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new AdapterCaller();
                    }
                });
                ServiceRegistry.register(JsBridge.class, new Lazy() {
                    @Override
                    public final Object get() {
                        return new JsBridge3();
                    }
                });
                // These calls need the ConnectionHandler and RemoteService bindings made above,
                // which is why they come after the register calls.
                ServiceRegistry.get(ConnectionHandler.class)
                        .start();
                RemoteService remoteService = ServiceRegistry.get(RemoteService.class);
                remoteService.connect();
                if (TalvaRixManager.getInstance().getOuterSharkInterface() == null) {
                    // Only when no outer shark interface is set is a MainCommandHandler attached,
                    // under the pair (1, 1).
                    remoteService.registerCallback(1, 1, new Lazy() {
                        @Override
                        public final Object get() {
                            return new MainCommandHandler();
                        }
                    });
                }
                coreRegistered.set(true);
            }
        }
    }

    /**
     * Uses the same instance lock as the core stage; because it calls registerCoreServices first,
     * and the core flag skips repeated work, callers need not run the core stage themselves.
     */
    public final synchronized void registerExtraServices() {
        registerCoreServices();
        if (extraRegistered.get()) {
            return;
        }
        // The RemoteCaller is a ServiceRegistry2 whose calls go through
        // KcBaseService.ipcCallToRemoteCliencts; each registerFactory call below fetches it from
        // the registry.
        ServiceRegistry.register(RemoteCaller.class, new Lazy() {
            @Override
            public final Object get() {
                return new ServiceRegistry2(new BundleCallback() {
                    @Override
                    public final int call(int i, int i1, Bundle bundle) {
                        return KcBaseService.ipcCallToRemoteCliencts(i, i1, bundle);
                    }
                });
            }
        });

        ServiceRegistry.register(Notifier.class, new Lazy() {
            @Override
            public final Object get() {
                return GourdManager.getInstance();
            }
        });

        if (TalvaRixManager.getInstance().getOuterSharkInterface() == null) {
            ServiceRegistry.register(StatReporter.class, new Lazy() {
                @Override
                public final Object get() {
                    return new ConchRequester();
                }
            });
            // Factory id 1 gets a ProxyCommandHandler only when no outer shark interface is set;
            // ids 7, 3 and 6 below each get their own RemoteCallDispatcher in both cases.
            ServiceRegistry.get(RemoteCaller.class).registerFactory(1,
                    new Lazy() {
                        @Override
                        public final Object get() {
                            return new ProxyCommandHandler();
                        }
                    });
        } else {
            ServiceRegistry.register(StatReporter.class, new Lazy() {
                @Override
                public final Object get() {
                    return new SharkConchService(TalvaRixManager.getInstance().getOuterSharkInterface());
                }
            });
        }

        ServiceRegistry.get(RemoteCaller.class).registerFactory(7,
                new Lazy() {
                    @Override
                    public final Object get() {
                        return new RemoteCallDispatcher();
                    }
                });

        ServiceRegistry.get(RemoteCaller.class).registerFactory(3,
                new Lazy() {
                    @Override
                    public final Object get() {
                        return new RemoteCallDispatcher();
                    }
                });

        // Starts the GourdManager bound as Notifier above.
        ServiceRegistry.get(Notifier.class)
                .start();

        ServiceRegistry.get(RemoteCaller.class).registerFactory(6,
                new Lazy() {
                    @Override
                    public final Object get() {
                        return new RemoteCallDispatcher();
                    }
                });

        KingCardController.getInstance()
                .start(true);
        // Reports code 410017 with the current permission flag as text; updatePermission sends the
        // same code with the new value.
        ServiceRegistry.get(TaskService.class)
                .reportStatText(410017, String.valueOf(SdkEnv.isPermissionGranted()));
        // Set only after every step above completes, so a throw leaves the stage to run again on
        // the next call.
        extraRegistered.set(true);
    }
}
