#!/usr/bin/env bash
# Makes the HTTPS key store of the stand-in server (stubs/server) and the trust store the app's JVM is given:
# one self-signed certificate whose names are the host names in stubs/hosts.
#   target/stub-keystore.p12    the server's key (StubServer loads it; password changeit)
#   target/stub-truststore.p12  the certificate only (-Djavax.net.ssl.trustStore=..., password changeit)
set -euo pipefail
cd "$(dirname "$0")/../.."
ks=target/stub-keystore.p12 ts=target/stub-truststore.p12
[ -f "$ts" ] && [ "$ts" -nt stubs/hosts ] && exit 0
mkdir -p target
rm -f "$ks" "$ts" target/stub-cert.pem
san=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver \
    -ext "san=$san" -keystore "$ks" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -rfc -alias stubserver -keystore "$ks" -storepass changeit -file target/stub-cert.pem
keytool -importcert -alias stubserver -file target/stub-cert.pem -keystore "$ts" -storetype PKCS12 \
    -storepass changeit -noprompt
