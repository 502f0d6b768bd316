/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.policy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.alfresco.error.AlfrescoRuntimeException;

/** Calls the named method of an object by reflection. */
public class JavaBehaviour implements Behaviour {
    private final Object instance;
    private final String method;

    /**
     * The frequency is ignored, so the stub calls the behaviour at once, whereas Alfresco holds
     * TRANSACTION_COMMIT behaviours until the transaction commits.
     */
    public JavaBehaviour(Object instance, String method, NotificationFrequency frequency) {
        this.instance = instance;
        this.method = method;
    }

    @Override
    public void invoke(Object... args) {
        Method target = Arrays.stream(instance.getClass().getMethods())
            .filter(m -> m.getName().equals(method) && m.getParameterCount() == args.length).findFirst()
            .orElseThrow(() -> new AlfrescoRuntimeException("No behaviour method " + method));
        try {
            target.invoke(instance, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new AlfrescoRuntimeException(e.getCause().getMessage(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new AlfrescoRuntimeException(e.getMessage(), e);
        }
    }
}
