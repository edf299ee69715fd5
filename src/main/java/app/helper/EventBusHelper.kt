package app.helper

import com.tools.tiantianshouru.model.ObjMessage
import org.greenrobot.eventbus.EventBus

object EventBusHelper {

    const val KIND_ONE = 1;
    const val KIND_TWO = 2;
    const val KIND_FOUR = 4;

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

    fun post (obj: ObjMessage) {
        getBus().post(obj);
    }
}
