#!/bin/sh
# Makes a throwaway self-signed TLS identity for the registrar API stand-in (never committed), once:
#   DIR/server.p12      key + certificate for the app's host names, used by stubs/server
#   DIR/truststore.p12  that certificate only, for -Djavax.net.ssl.trustStore (password changeit)
# Usage: stubs/gen-tls.sh DIR
set -eu
dir=$1
[ -f "$dir/truststore.p12" ] && [ -f "$dir/server.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
san=dns:app.example,dns:app.registrar.example,dns:api.example,dns:service.example,dns:mobile.registrar.example,dns:sso.portal.example,dns:postcode.example,dns:domainapp.sample-host.example,dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=app.example -ext "SAN=$san" -ext BC=ca:false \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
keytool -importcert -noprompt -alias server -file "$dir/server.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
