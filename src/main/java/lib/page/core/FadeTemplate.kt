/*
 * Reads the four fields of a fade transition from JSON, each field built together with the
 * matching field of the template passed in, if there is one. The call a(env, rawData) resolves
 * these fields against raw data into a us0. A field that resolves to null takes its companion
 * default: alpha 0.0, duration 200, EASE_IN_OUT and start delay 0. The call p() writes the fields
 * back under the same keys and adds "type" = "fade". The companion readers, validators and
 * defaults are shared by both paths, and TemplateCreator builds a template with no parent.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

// Template of a fade transition read from JSON.
class FadeTemplate(env: li3, template: FadeTemplate?, withTemplate: Boolean, json: JSONObject) : ce2, ek2<us0> {

    val alpha: fl1<kj1<Double>>
    val duration: fl1<kj1<Long>>
    val interpolator: fl1<kj1<co0>>
    val startDelay: fl1<kj1<Long>>

    init {
        val logger = env.b()
        val alphaReader = ki3.f
        val doubleType = yu4.d
        // Parsing checks alpha with alphaValidator, while resolution in AlphaReader checks it with
        // the separate alphaReadValidator.
        this.alpha = fk2.n(json, "alpha", withTemplate, template?.alpha, alphaReader, alphaValidator, logger, doubleType)
        val durationReader = ki3.g
        val longType = yu4.b
        this.duration = fk2.n(json, "duration", withTemplate, template?.duration, durationReader, durationValidator, logger, longType)
        this.interpolator = fk2.m(json, "interpolator", withTemplate, template?.interpolator, co0.c, logger, interpolatorValidator)
        // Start delay reuses the duration reader and Long type but has its own validator. Its JSON
        // key is "start_delay", the same key that a() and p() use.
        this.startDelay = fk2.n(json, "start_delay", withTemplate, template?.startDelay, durationReader, startDelayValidator, logger, longType)
    }

    /**
     * Here env itself goes to rl1.d, while init passes env.b() to its reads.
     */
    override fun a(env: li3, rawData: JSONObject): us0 {
        val logger = env
        return us0(
            rl1.d(this.alpha, logger, "alpha", rawData, alphaReader) ?: defaultAlpha,
            rl1.d(this.duration, logger, "duration", rawData, durationReader) ?: defaultDuration,
            rl1.d(this.interpolator, logger, "interpolator", rawData, interpolatorReader) ?: defaultInterpolator,
            rl1.d(this.startDelay, logger, "start_delay", rawData, startDelayReader) ?: defaultStartDelay
        )
    }

    
    /**
     * Defaults are wrapped with kj1.a.a so they have the same wrapper type that the readers
     * return.
     */
    companion object {
        val startDelayReader = StartDelayReader
        val alphaReader = AlphaReader
        val defaultAlpha = kj1.a.a(0.0)
        val durationValidator = ps4(17)
        val interpolatorReader = InterpolatorReader
        val startDelayReadValidator = ss4(22)
        val durationReadValidator = qs4(19)
        val durationReader = DurationReader
        /**
         * Allowed interpolator values come from co0.values(), and InterpolatorValidator accepts
         * only co0 instances.
         */
        val interpolatorValidator = wu4(ue.C0(co0.values()), InterpolatorValidator)
        val defaultInterpolator = kj1.a.a(co0.EASE_IN_OUT)
        val alphaReadValidator = os4(24)
        val startDelayValidator = is0(3)
        val defaultDuration = kj1.a.a(200L)
        val alphaValidator = ns4(22)
        val defaultStartDelay = kj1.a.a(0L)
        val templateCreator = TemplateCreator
    }

    /**
     * Writes the interpolator as its co0 string via InterpolatorSerializer, so the JSON holds text
     * rather than the enum object.
     */
    @Throws(JSONException::class)
    override fun p(): JSONObject {
        val jSONObject = JSONObject()
        hk2.c(jSONObject, "alpha", this.alpha)
        hk2.c(jSONObject, "duration", this.duration)
        hk2.d(jSONObject, "interpolator", this.interpolator, InterpolatorSerializer)
        hk2.c(jSONObject, "start_delay", this.startDelay)
        sj2.d(jSONObject, "type", "fade", rj2.g)
        return jSONObject
    }

    /**
     * Each reader hands its default to pj2 and also falls back to that default when pj2 returns
     * null.
     */
    object StartDelayReader : nt1<String, JSONObject, li3, kj1<Long>?> {
        override fun invoke(key: String, json: JSONObject, env: li3): kj1<Long>? {
            return pj2.n(json, key, ki3.g, FadeTemplate.startDelayReadValidator, env.b(), FadeTemplate.defaultStartDelay, yu4.b) ?: FadeTemplate.defaultStartDelay
        }
    }

    object AlphaReader : nt1<String, JSONObject, li3, kj1<Double>?> {
        override fun invoke(key: String, json: JSONObject, env: li3): kj1<Double>? {
            return pj2.n(json, key, ki3.f, FadeTemplate.alphaReadValidator, env.b(), FadeTemplate.defaultAlpha, yu4.d) ?: FadeTemplate.defaultAlpha
        }
    }

    object DurationReader : nt1<String, JSONObject, li3, kj1<Long>?> {
        override fun invoke(key: String, json: JSONObject, env: li3): kj1<Long>? {
            return pj2.n(json, key, ki3.g, FadeTemplate.durationReadValidator, env.b(), FadeTemplate.defaultDuration, yu4.b) ?: FadeTemplate.defaultDuration
        }
    }

    object InterpolatorReader : nt1<String, JSONObject, li3, kj1<co0>?> {
        override fun invoke(key: String, json: JSONObject, env: li3): kj1<co0>? {
            return pj2.l(json, key, co0.c, env.b(), FadeTemplate.defaultInterpolator, FadeTemplate.interpolatorValidator)
                ?: FadeTemplate.defaultInterpolator
        }
    }

    /**
     * Creates a top-level template: it has no parent and withTemplate is false.
     */
    object TemplateCreator : lt1<li3, JSONObject, FadeTemplate> {
        override fun invoke(env: li3, json: JSONObject): FadeTemplate {
            return FadeTemplate(env, null, false, json)
        }
    }

    object InterpolatorValidator : xs1<Any, Boolean> {
        override fun invoke(value: Any): Boolean {
            return value is co0
        }
    }

    object InterpolatorSerializer : xs1<co0, String> {
        override fun invoke(value: co0): String {
            // The string b of the co0 value is what p() stores under "interpolator".
            return value.b
        }
    }
}
