/*
 * Adapts several Firebase component registrars to the ComponentFactory interface by handing create
 * to the factory of one chosen component. Each shared instance carries a classId. On every call,
 * create builds the matching registrar anew and passes the container to that component's factory.
 */
package firebase.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;

public final class ComponentRegistrarFactory implements ComponentFactory {
    public static final ComponentRegistrarFactory heartBeatController = new ComponentRegistrarFactory(1);
    public static final ComponentRegistrarFactory installationsRegistrar = new ComponentRegistrarFactory(2);
    public static final ComponentRegistrarFactory messagingRegistrar = new ComponentRegistrarFactory(3);
    public static final ComponentRegistrarFactory transportRegistrar = new ComponentRegistrarFactory(0);
    public static final ComponentRegistrarFactory userAgentPublisher = new ComponentRegistrarFactory(4);
    /**
     * Selects the delegate: 0 transport, 1 heartbeat controller, 2 installations, 3 messaging, and
     * any other value the user agent publisher.
     */
    public final int classId;

    public ComponentRegistrarFactory(int i) {
        this.classId = i;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        switch (this.classId) {
            case 0:
                // Only the first component a registrar lists is used. For example,
                // installationsRegistrar has classId 2, so its create runs the factory of the
                // first component from FirebaseInstallationsRegistrar.
                return new TransportRegistrar().getComponents().get(0).getFactory().create(componentContainer);
            case 1:
                return DefaultHeartBeatController.component().getFactory().create(componentContainer);
            case 2:
                return new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(componentContainer);
            case 3:
                return new FirebaseMessagingRegistrar().getComponents().get(0).getFactory().create(componentContainer);
            default:
                return DefaultUserAgentPublisher.component().getFactory().create(componentContainer);
        }
    }
}
