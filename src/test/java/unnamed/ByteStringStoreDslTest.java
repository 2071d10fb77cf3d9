/*
 * Checks that a value set through the wrapper survives a serialise-and-parse round trip and also
 * lands in the builder that was wrapped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.protobuf.ByteString;

import unnamed.ByteStringStoreOuterClass.ByteStringStore;

public class ByteStringStoreDslTest {
    @Test
    public void valueSetThroughTheDslIsBuiltAndShowsInTheCallersBuilder() throws Exception {
        ByteString bytes = ByteString.copyFromUtf8("saved bytes");
        ByteStringStore.Builder builder = ByteStringStore.newBuilder();

        ByteStringStoreDsl dsl = ByteStringStoreDsl.Factory.wrap(builder);
        dsl.setValue(bytes);

        assertEquals(bytes, ByteStringStore.parseFrom(dsl.build().toByteArray()).getValue());
        // The wrapped builder itself holds the value.
        assertEquals(bytes, builder.getValue());
    }
}
