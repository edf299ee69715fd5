package app.helper

import com.tools.tiantianshouru.model.ObjMessage
import org.greenrobot.eventbus.EventBus

object EventBusHelper {

    const val KIND_ONE = 1;
    const val KIND_TWO = 2;
    const val KIND_LOCATION = 4;

    /**
     * Every method works on the single object returned by EventBus.getDefault().
     */
    private fun getBus (): EventBus {
        return EventBus.getDefault();
    }

    fun register (subscriber: Any) {
        getBus().register(subscriber);
    }

    fun unregister (subscriber: Any) {
        getBus().unregister(subscriber);
    }

    /**
     * Sticky, so that a subscriber registered after the post, such as a page the pager makes at
     * its first layout, still gets the message.
     */
    fun post (obj: ObjMessage) {
        getBus().postSticky(obj);
    }

    fun removeSticky (type: Class<*>) {
        getBus().removeStickyEvent(type);
    }
}
