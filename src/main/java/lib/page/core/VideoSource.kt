/*
 * Holds a video source's bitrate, MIME type, optional resolution and URL as expressions, with
 * parsers that read them from JSON and toJson methods that write them back. The parsers take a
 * BannerSource for its adConfig and pass it to each JsonFieldReader call. Resolution is parsed
 * through its own parser and nested as a JSON object. Both classes cache a hash that is computed
 * on the first call.
 */
package lib.page.core

import android.net.Uri
import org.json.JSONObject

class VideoSource(val bitrate: Expression<Long>?, val mimeType: Expression<String>, val resolution: Resolution?, val url: Expression<Uri>) : JsonSerializable {
    private var hashCache: Int? = null
    /**
     * Sums the class hash and the field hashes; a null bitrate or resolution adds 0, and the sum
     * wraps on Int overflow. The result is kept in hashCache, which stays valid because every
     * field is a val.
     */
    fun hash(): Int {
        return hashCache ?: (this.javaClass.hashCode()
                + bitrate.hashCode() + mimeType.hashCode() + (resolution?.hash() ?: 0) + url.hashCode()).also {
            hashCache = it
        }
    }

    /**
     * Writes each field under its JSON key plus a constant type of video_source; resolution is
     * nested through its own toJson only when it is not null.
     */
    override fun toJson(): JSONObject {
        return JSONObject().run {
            JsonFieldWriter.writeExpression(this, "bitrate", bitrate, ValueWriter)
            mimeType.let { JsonFieldWriter.writeExpression(this, "mime_type", it, ValueWriter) }
            resolution?.let {
                put("resolution", it.toJson())
            }
            JsonFieldWriter.writeConstant(this, "type", "video_source", ConstantWriter)
            url.let { JsonFieldWriter.writeExpression(this, "url", it, ColorParser.URI_WRITER) }
            return@run this
        }
    }

    /**
     * Height and width are both required expressions; hashing and JSON output follow the outer
     * class, with the constant type resolution.
     */
    class Resolution(val height: Expression<Long>, val width: Expression<Long>) : JsonSerializable {
        private var hashCache: Int? = null
        fun hash(): Int {
            return hashCache ?: (this.javaClass.hashCode() + height.hashCode() + width.hashCode()).also {
                hashCache = it
            }
        }

        override fun toJson(): JSONObject {
            return JSONObject().run {
                height.let { JsonFieldWriter.writeExpression(this, "height", it, ValueWriter) }
                JsonFieldWriter.writeConstant(this, "type", "resolution", ConstantWriter)
                width.let { JsonFieldWriter.writeExpression(this, "width", it, ValueWriter) }
                return@run this
            }
        }

        object ResolutionParser : Function2<BannerSource, JSONObject, Resolution> {
            override operator fun invoke(env: BannerSource, json: JSONObject): Resolution {
                val config = env.adConfig
                // Each dimension is read as a long and checked by its own validator before the
                // Resolution is built.
                return Resolution(
                    height = JsonFieldReader.readValidatedLong(json, "height", ColorParser.LONG_CONVERTER, HEIGHT_VALIDATOR, config, ValueValidators.LONG),
                    width = JsonFieldReader.readValidatedLong(json, "width", ColorParser.LONG_CONVERTER, WIDTH_VALIDATOR, config, ValueValidators.LONG)
                )
            }
        }

        companion object {
            private val HEIGHT_VALIDATOR = HeightValidator(0)
            private val WIDTH_VALIDATOR = WidthValidator(5)
            val parser: Function2<BannerSource, JSONObject, Resolution> = ResolutionParser
        }
    }

    /**
     * Reads the four fields from json using env.adConfig; env is also passed on so that the nested
     * resolution object is parsed by Resolution.parser.
     */
    object VideoSourceParser : Function2<BannerSource, JSONObject, VideoSource> {
        override operator fun invoke(env: BannerSource, json: JSONObject): VideoSource {
            val config = env.adConfig
             return VideoSource(
                bitrate = JsonFieldReader.readLong(json, "bitrate", ColorParser.LONG_CONVERTER, config, ValueValidators.LONG),
                mimeType = JsonFieldReader.readString(json, "mime_type", config, ValueValidators.STRING),
                resolution = JsonFieldReader.readObject(json, "resolution", Resolution.parser, config, env),
                url = JsonFieldReader.readUri(json, "url", ColorParser.URI_CONVERTER, config, ValueValidators.URI)
            )
        }
    }

    companion object {
        val parser: Function2<BannerSource, JSONObject, VideoSource> = VideoSourceParser
    }
}
