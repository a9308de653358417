// Stand-in for Forge's MinecraftForge: its event bus.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
	public static final EventBus EVENT_BUS = new EventBus();

	public static final class EventBus {
		private final List<Map.Entry<Object, Method>> handlers = new ArrayList<>();

		public void register(Object listener) {
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(SubscribeEvent.class))
					handlers.add(Map.entry(listener, method));
		}

		public void post(Event event) {
			// Runs handlers in registration order, ignoring priority; Forge runs higher priorities
			// first.
			for (Map.Entry<Object, Method> handler : handlers)
				if (handler.getValue().getParameterTypes()[0].isInstance(event))
					try {
						handler.getValue().invoke(handler.getKey(), event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e.getCause());
					}
		}
	}
}
