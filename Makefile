JDK := $(shell dirname $$(dirname $$(readlink -f $$(command -v javac))))
GEN := target/gen/src/gobind

test: target/libgojni.so
	mvn -B test

# gobind names its glue for Android; renamed, it builds here
target/libgojni.so: go.mod *.go stubs/android/log.h
	rm -rf target/gen
	go tool gobind -lang=go,java -outdir target/gen .
	cp -r target/gen/java/go src/main/java/
	cd $(GEN) && for f in *_android.[cg]*; do mv $$f $${f%_android*}_jni$${f#*_android}; done
	ar rc target/liblog.a
	CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$(JDK)/include -I$(JDK)/include/linux -I$(CURDIR)/stubs" \
	CGO_LDFLAGS=-L$(CURDIR)/target go build -buildmode=c-shared -o $@ ./$(GEN)
