#!/usr/bin/env bash
# Stand-in's certificate: makes, once, the key pair that StubServer serves HTTPS with
# (<dir>/server.p12) and the trust store that lets the app's client accept it (<dir>/trust.p12),
# for the names www.9ku.com, mp3.haoge500.com and localhost. Nothing is made when they exist:
# new keys under a running server would break its handshakes.
# Usage: bash stubs/certificate.sh <dir>   (run by Maven in generate-test-resources)
set -euo pipefail
dir=$1
pass=childrensong
[ -f "$dir/trust.p12" ] && [ -f "$dir/server.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/stub.cer"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:www.9ku.com,dns:mp3.haoge500.com,dns:localhost \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" \
  -storetype PKCS12 -keystore "$dir/trust.p12" -storepass "$pass"
