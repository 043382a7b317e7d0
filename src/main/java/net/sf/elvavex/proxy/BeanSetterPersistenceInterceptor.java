/*
 * Adds JPA-driven adjustments before the parent interceptor's usual change check. Setters whose
 * getter is marked @Transient bypass the comparison, the listener and the changed flag entirely.
 * BigDecimal and Money values are rescaled to the getter's @Column scale, and the argument is
 * replaced so that both the comparison and the bean see the rounded value. A warning is logged
 * when the result has more digits than the column precision.
 */
package net.sf.elvavex.proxy;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Transient;

import net.sf.cglib.proxy.MethodProxy;
import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.Money;

public class BeanSetterPersistenceInterceptor extends BeanSetterInterceptor {

    public BeanSetterPersistenceInterceptor(final Class<?> beanClass, final Object bean) throws Exception {
        super(beanClass, bean);
    }

    public BeanSetterPersistenceInterceptor(final Map<Method, Method> setGetMap, final Object bean) {
        super(setGetMap, bean);
    }

    @Override
    protected Object interceptSetter(final Method method, final Object[] args, final MethodProxy proxy, final Method getter) throws Throwable {
        final Transient transientAnnotation = getter.getAnnotation(Transient.class);
        if (null != transientAnnotation) {
            return proxy.invoke(this.bean, args);
        }
        final Object newValue = args[0];
        if (newValue instanceof BigDecimal) {
            final Column columnAnnotation = getter.getAnnotation(Column.class);
            // The annotation defaults both to 0; once either is set, the scale is enforced, so
            // precision 10 with no scale rounds 12.5 to 13.
            if (null != columnAnnotation && (columnAnnotation.precision() > 0 || columnAnnotation.scale() > 0)) {
                BigDecimal bg = (BigDecimal) newValue;
                final int scale = columnAnnotation.scale();
                if (bg.scale() != scale) {
                    // Example: scale 2 turns 1.005 into 1.01 with HALF_UP; with precision 5,
                    // 1234.567 becomes 1234.57, whose 6 digits trigger the warning, and the value
                    // is still set.
                    bg = bg.setScale(scale, RoundingMode.HALF_UP);
                    args[0] = bg;
                }
                
                final int precision = columnAnnotation.precision();
                if (precision > 0 && bg.precision() > precision) {
                    Log.getCurrent().warn("Value too big for: " + method + ", got: " + bg);
                }
            }
        } else if (newValue instanceof Money) {
            final Column columnAnnotation = getter.getAnnotation(Column.class);
            if (null != columnAnnotation && (columnAnnotation.precision() > 0 || columnAnnotation.scale() > 0)) {
                Money money = (Money) newValue;
                BigDecimal bg = money.toBigDecimal();
                final int scale = columnAnnotation.scale();
                if (bg.scale() != scale) {
                    bg = bg.setScale(scale, RoundingMode.HALF_UP);
                    // A new Money carries the rounded amount with the original currency.
                    money = new Money(bg, money.currency());
                    args[0] = money;
                }
                
                final int precision = columnAnnotation.precision();
                if (precision > 0 && bg.precision() > precision) {
                    Log.getCurrent().warn("Value too big for: " + method + ", got: " + bg);
                }
            }
        }
        
        return super.interceptSetter(method, args, proxy, getter);
    }
}
