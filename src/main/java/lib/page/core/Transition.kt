/*
 * A transition is either a set template or a change-bounds template. Each kind writes its
 * template's JSON and resolves to the matching ResolvedTransition. The companion TypeParser reads
 * a type string from the JSON. If env.adStates holds a Transition under that string, that entry's
 * kind replaces the type and its template goes into the new template's constructor. Any other type
 * raises StreamUtils0.invalidValue.
 */
package lib.page.core

import org.json.JSONObject

sealed class Transition : JsonSerializable, ContentReadable<ResolvedTransition> {

    class SetTransition(val value: SetTransitionTemplate): Transition()
    class ChangeBounds(val value: ChangeBoundsTemplate): Transition()
    
    override fun toJson(): JSONObject {
        return when(this) {
            is SetTransition -> value.toJson()
            is ChangeBounds -> value.toJson()
        }
    }

    companion object {
        val typeParser = TypeParser()
        class TypeParser : Function2<BannerSource, JSONObject, Transition> {
            override fun invoke(env: BannerSource, data: JSONObject): Transition {
                var type: String = PropertyHolder.parseStringOrdinal(data, env.adConfig, env)
                val targetType = env.adStates[type] as? Transition
                // For example, a type "x" whose stored entry is a ChangeBounds becomes
                // "change_bounds" and reuses that entry's template.
                if (targetType != null) type = when(targetType) {
                    is Transition.SetTransition -> "set"
                    is Transition.ChangeBounds -> "change_bounds"
                }
                when(type) {
                    "set" -> return SetTransition(SetTransitionTemplate(env, (if (targetType != null) {
                        when(targetType) {
                            is SetTransition -> targetType.value
                            is ChangeBounds -> targetType.value
                        }
                    } else null) as SetTransitionTemplate?, false, data))
                    "change_bounds" -> return ChangeBounds(ChangeBoundsTemplate(env, (if (targetType != null) {
                        when(targetType) {
                            is SetTransition -> targetType.value
                            is ChangeBounds -> targetType.value
                        }
                    } else null) as ChangeBoundsTemplate?, false, data))
                }
                // Reached only when the type is neither "set" nor "change_bounds".
                throw StreamUtils0.invalidValue(data, "type", type)
            }
        }
    }

    /**
     * Each kind resolves its own template with the same env and data.
     */
    override fun resolve(env: BannerSource, data: JSONObject): ResolvedTransition {
        return when(this) {
            is SetTransition -> ResolvedTransition.SetTransition(this.value.resolve(env, data))
            is ChangeBounds -> ResolvedTransition.ChangeBounds(this.value.resolve(env, data))
        }
    }
}
