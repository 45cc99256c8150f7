// Stand-in for the deep link service, a server that can't be had here: a small working
// replacement on loopback (HTTPS, port 443 by default, as the app builds "https://<link host>")
// that answers GET /dl_api/v3/deep-links/{linkId}/data with the payload that a data file (a JSON
// object of payloads by link id) holds for that id. A wrong cvt-mobile-product-key header gets
// 401, an unknown id 404.
package deeplinkservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class DeepLinkServer(dataFile: File, private val productKey: String) {
    private val payloads: Map<String, Map<String, String>> = dataAdapter.fromJson(dataFile.readText()) ?: emptyMap()
    private var server: HttpsServer? = null

    /** Starts serving on loopback; the key store (made with keytool when missing) holds its certificate. */
    fun start(port: Int = DEFAULT_PORT, keyStore: File = File(DEFAULT_KEY_STORE)): InetSocketAddress {
        val httpsServer = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpsServer.httpsConfigurator = HttpsConfigurator(sslContext(keyStore))
        httpsServer.createContext("/dl_api/v3/deep-links/") { handle(it) }
        httpsServer.start()
        server = httpsServer
        return httpsServer.address
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        // dl_api / v3 / deep-links / {linkId} / data
        val segments = it.requestURI.path.trim('/').split('/')
        val isDataRequest = it.requestMethod == "GET" && segments.size == 5 && segments[4] == "data"
        val payload = if (isDataRequest) payloads[segments[3]] else null
        when {
            !isDataRequest -> reply(it, 404, """{"error":"not found"}""")
            it.requestHeaders.getFirst(PRODUCT_KEY_HEADER) != productKey -> reply(it, 401, """{"error":"invalid product key"}""")
            payload == null -> reply(it, 404, """{"error":"unknown link id"}""")
            else -> reply(it, 200, payloadAdapter.toJson(payload))
        }
        println("deep link service: ${it.requestMethod} ${it.requestURI} -> ${it.responseCode}")
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val DEFAULT_PORT = 443
        const val DEFAULT_KEY_STORE = "target/deeplink-service.p12"
        const val KEY_STORE_PASSWORD = "deeplink"
        private const val PRODUCT_KEY_HEADER = "cvt-mobile-product-key"

        private val moshi = Moshi.Builder().build()
        private val payloadType = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        private val payloadAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(payloadType)
        private val dataAdapter: JsonAdapter<Map<String, Map<String, String>>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, payloadType))

        /** A self-signed certificate for localhost, made once; clients trust it as their trust store. */
        fun ensureKeyStore(keyStore: File): File {
            if (keyStore.exists()) return keyStore
            keyStore.absoluteFile.parentFile.mkdirs()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val exit = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStore.path,
                "-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD
            ).inheritIO().start().waitFor()
            check(exit == 0) { "keytool failed with exit code $exit" }
            return keyStore
        }

        private fun sslContext(keyStore: File): SSLContext {
            val store = KeyStore.getInstance("PKCS12")
            ensureKeyStore(keyStore).inputStream().use { store.load(it, KEY_STORE_PASSWORD.toCharArray()) }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagers.init(store, KEY_STORE_PASSWORD.toCharArray())
            return SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        }

        /** Usage: DeepLinkServer <data file> <product key> [port] [key store] */
        @JvmStatic
        fun main(args: Array<String>) {
            require(args.size >= 2) { "usage: DeepLinkServer <data file> <product key> [port] [key store]" }
            val port = args.getOrNull(2)?.toInt() ?: DEFAULT_PORT
            val keyStore = File(args.getOrNull(3) ?: DEFAULT_KEY_STORE)
            val address = DeepLinkServer(File(args[0]), args[1]).start(port, keyStore)
            println("deep link service on https://localhost:${address.port} (trust store: ${keyStore.absolutePath})")
            Thread.currentThread().join()
        }
    }
}
