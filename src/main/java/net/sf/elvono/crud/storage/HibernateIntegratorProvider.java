/*
 * Supplies Hibernate's JPA bootstrap with a fixed list of integrators, holding one UIDIntegrator
 * built from the model extractor passed to the constructor.
 */
package net.sf.elvono.crud.storage;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.valvovio.factory.ModelExtractor;

import org.hibernate.integrator.spi.Integrator;
import org.hibernate.jpa.boot.spi.IntegratorProvider;

/**
 * Integrations to add to all sessionFactory
 */
public class HibernateIntegratorProvider implements IntegratorProvider {
    private ArrayList<Integrator> integrators = new ArrayList<>();

    HibernateIntegratorProvider(ModelExtractor modelExtractor) {
        integrators.add(new UIDIntegrator(modelExtractor));
    }

    @Override
    public List<Integrator> getIntegrators() {
        // Returns the live list rather than a copy, so any change a caller makes is seen by later
        // calls.
        return integrators;
    }

}
