/*
 * Creates a new service instance on every call through the class's no-argument constructor, and
 * wraps any reflection failure in an IllegalArgumentException that names the class.
 */
package kd.hrmp.bes.business.domain;

/**
 * 服务工厂
 */
public class BesServiceFactory {

    /**
     * An instance of the service class.
     */
    public static <T> T getService(Class<T> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No service " + serviceClass.getName(), e);
        }
    }
}
