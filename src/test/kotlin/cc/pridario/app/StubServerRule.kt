package cc.pridario.app

import cc.pridario.stubs.PridarioStubServer
import org.junit.rules.ExternalResource
import java.nio.file.Files
import java.nio.file.Path

/**
 * Starts the stub servers for one test and points the app's two URLs at them. The update
 * manifest is absent (404) until a test writes one.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: PridarioStubServer
    private lateinit var manifest: Path

    override fun before() {
        manifest = Files.createTempFile("update", ".json").also(Files::delete)
        server = PridarioStubServer(0, manifest)
        System.setProperty("pridario.updateManifestUrl", server.updateUrl())
        System.setProperty("pridario.analyticsUrl", server.analyticsUrl())
    }

    override fun after() {
        server.close()
        Files.deleteIfExists(manifest)
    }

    /** Null removes the manifest, so the server answers 404. */
    fun manifest(json: String?) {
        if (json == null) Files.deleteIfExists(manifest) else Files.writeString(manifest, json)
    }

    /** Waits up to five seconds for the n-th event body. */
    fun awaitEvent(index: Int): String {
        val deadline = System.currentTimeMillis() + 5_000
        while (server.events().size <= index && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return server.events()[index]
    }
}
