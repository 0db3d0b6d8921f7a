#!/usr/bin/env bash
# The README's commands. `tools/run.sh test` builds the app and runs every test, `tools/run.sh start`
# starts the app as Android would, in Robolectric. Both start the server replacement (stubs/server)
# first and stop it afterwards; the app's JVM reaches it through a hosts file and a trust store.
# Further arguments go to Maven (e.g. -Dtest=StartTest). BUILD_DIR, REST_IP and PUSHER_IP let
# several runs share the machine.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=${1:-}
[ "$mode" = test ] || [ "$mode" = start ] || { echo "usage: $0 test|start [maven arguments]" >&2; exit 2; }
shift
out=${BUILD_DIR:-$PWD/target}
rest=${REST_IP:-127.0.0.1}
pusher=${PUSHER_IP:-127.0.0.2}
tls=$out/tls
mkdir -p $tls
if [ ! -f $tls/server.jks ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 30 -dname CN=services.sample-service.example \
        -ext SAN=dns:services.sample-service.example,dns:push.sample-service.example,dns:web.sample-app.example,dns:ws.pusherapp.com \
        -keystore $tls/server.jks -storepass changeit -keypass changeit
    keytool -exportcert -alias server -keystore $tls/server.jks -storepass changeit -file $tls/server.cer
    keytool -importcert -noprompt -alias server -file $tls/server.cer -keystore $tls/truststore.jks -storepass changeit
fi
printf '%s services.sample-service.example push.sample-service.example web.sample-app.example\n%s ws.pusherapp.com\n' $rest $pusher > $tls/hosts

# The server's one library, gson, as the app's dependencies resolve it.
mvn -B -q dependency:build-classpath -DincludeArtifactIds=gson -Dmdep.outputFile=$out/server.cp >/dev/null
gson=$(cat $out/server.cp)
javac -d $out/server -cp "$gson" stubs/server/Server.java
java -cp "$out/server:$gson" Server --keystore $tls/server.jks --password changeit --rest-host $rest --ws-host $pusher \
    --log $out/server.log > $out/server.out 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q ready $out/server.out; do kill -0 $server; sleep 0.2; done

jvm="-Djdk.net.hosts.file=$tls/hosts -Djavax.net.ssl.trustStore=$tls/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit"
if [ "$mode" = test ]; then
    mvn -B test -DbuildDir=$out -Dapp.jvm="$jvm" "$@"
else
    mvn -B test -DbuildDir=$out -Dapp.jvm="$jvm" -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
fi
