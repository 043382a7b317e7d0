/*
 * Hooks one SetUIDListener, built from the model extractor passed to the constructor, into
 * Hibernate's event pipeline while the session factory is built. The same instance is put ahead of
 * the listeners already registered for persist, persist-on-flush, merge and save-or-update events,
 * so it sees each entity before them. The listener registry is taken from the service registry, so
 * integrate must run during bootstrap, before sessions are opened. Nothing is undone on shutdown.
 */
package net.sf.elvono.crud.storage;

import net.sourceforge.valvovio.factory.ModelExtractor;

import org.hibernate.boot.Metadata;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.MergeEventListener;
import org.hibernate.event.spi.PersistEventListener;
import org.hibernate.event.spi.SaveOrUpdateEventListener;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

public class UIDIntegrator implements Integrator {

    private ModelExtractor modelExtractor;

    public UIDIntegrator(ModelExtractor modelExtractor) {
        this.modelExtractor = modelExtractor;
    }

    @Override
    public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {

        SetUIDListener sul = new SetUIDListener(modelExtractor);
        EventListenerRegistry eventListenerRegistry = serviceRegistry.getService(EventListenerRegistry.class);
        // The one-element array is typed to each event's listener interface, so the one listener
        // object must implement all three interfaces.
        eventListenerRegistry.prependListeners(EventType.PERSIST, new PersistEventListener[]{sul});
        eventListenerRegistry.prependListeners(EventType.PERSIST_ONFLUSH, new PersistEventListener[]{sul});
        eventListenerRegistry.prependListeners(EventType.MERGE, new MergeEventListener[]{sul});
        eventListenerRegistry.prependListeners(EventType.SAVE_UPDATE, new SaveOrUpdateEventListener[]{sul});

    }

    /**
     * Left empty: no listener is removed when the factory closes.
     */
    @Override
    public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {

    }

}
