/*
 * Collects changes as semicolon-separated text in its own buffer and writes the header row when
 * the buffer is empty. After clearLogger, the next change therefore starts again with a header.
 * Semicolons inside values are replaced by spaces.
 */
package net.sf.elvavex.proxy;

import java.lang.reflect.Method;

public class LoggerBeanValueChangedListener implements BeanValueChangedListener {

    private final StringBuffer logger = new StringBuffer();
    
    @Override
    public void valueChanged(Object bean, Method method, Object oldValue, Object newValue) {
        if (this.logger.length() == 0) {
            this.logger.append("Classe;Nom;Methode;Old;New");
        }
        this.logger.append("\n" + bean.getClass().getSimpleName() + ";" + format(bean) + " ; " + format(method.getName()) + " ; "
                + format(oldValue) + " ; " + format(newValue));
    }

    protected String format(final Object value) {
        if (value == null) {
            return null;
        }
        return value.toString().replace(';', ' ');
    }

    public StringBuffer getLogger() {
        return logger;
    }

    public void clearLogger() {
        this.logger.setLength(0);
        // trimToSize also releases the emptied capacity.
        this.logger.trimToSize();
    }
}
