#!/bin/sh
# Makes the self-signed TLS certificate of the stand-in server (stubs/server) for every host of stubs/server/hosts:
# target/stub-tls/keystore.p12 (the server's key) and target/stub-tls/truststore.p12 (for the client JVM).
# Store passwords: changeit. Run from anywhere; skips the work when the stores are newer than the hosts file.
set -e
cd "$(dirname "$0")/../.."
out=target/stub-tls
if [ -f $out/truststore.p12 ] && [ $out/keystore.p12 -nt stubs/server/hosts ]; then exit 0; fi
mkdir -p $out
rm -f $out/keystore.p12 $out/truststore.p12 $out/stub.crt
san=$(sed -e 's/#.*//' stubs/server/hosts | awk '$1=="127.0.0.1"{for(i=2;i<=NF;i++) printf "dns:%s,", $i}')ip:127.0.0.1
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" -ext "SAN=$san" \
    -keystore $out/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore $out/keystore.p12 -storepass changeit -rfc -file $out/stub.crt
keytool -importcert -noprompt -alias stub -file $out/stub.crt -keystore $out/truststore.p12 -storetype PKCS12 -storepass changeit
