/*
 * Property delegate starting at null that calls each listener in firstPartyData.changeListeners
 * when the assigned String really changes; assigning an equal value notifies no one.
 */
package sdk.init

import com.evvirex.sdk.FirstPartyData
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ChangeNotifier(private val firstPartyData: FirstPartyData) : ObservableProperty<String?>(null) {
    override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
        if (oldValue != newValue) for (f in firstPartyData.changeListeners) { f() }
    }
}
