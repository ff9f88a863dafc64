package com.rennetec.library;

import java.lang.reflect.Method;

/**
 * Reflected Call.
 *
 * This class is a wrapper to hold a record of a reflected method call.  It keeps
 * track of the target on which the method is invoked, the method we are calling,
 * and the class we are working in.
 *
 */
class ReflectedCall {

    final ConfigurationHandler owner;

    /**
     * Constructor.
     *
     * @param owner
     * @param target
     * @param method
     * @param targetClass
     *
     */
    public ReflectedCall(ConfigurationHandler owner, Object target, Method method, Class
            targetClass) {
        // The fields are set only here and have no setters, so a record never changes after
        // construction. Nothing is invoked by this class.
        this.owner = owner;
        this.target = target;
        this.method = method;
        this.targetClass = targetClass;
    }

    private Object target;
    private Method method;
    private Class targetClass;

    /**
     * Get Target.
     * @return  Target
     *
     */
    public Object getTarget() {
        return target;
    }

    /**
     * Get Method of Target.
     * @return  Method
     *
     */
    public Method getMethod() {
        return method;
    }

    /**
     * Get Target Class.
     * @return  Target Class
     *
     */
    public Class getTargetClass() {
        return targetClass;
    }
}
