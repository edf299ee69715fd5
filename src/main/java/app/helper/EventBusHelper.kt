package app.helper

import com.tools.tiantianshouru.model.ObjMessage
import n.a.a.c_2

object EventBusHelper {

    const val KIND_ONE = 1;
    const val KIND_TWO = 2;
    const val KIND_FOUR = 4;

    /**
     * Every method works on the single object returned by c_2.f().
     */
    private fun getBus (): c_2 {
        return c_2.f();
    }

    fun register (subscriber: Any) {
        getBus().g(subscriber);
    }

    fun unregister (subscriber: Any) {
        getBus().e(subscriber);
    }

    fun post (obj: ObjMessage) {
        getBus().c(obj);
    }
}
